/*
 * Wraps another cursor and presents it with one extra column named _id, placed after all of the
 * wrapped cursor's own columns. The value of that column is the wrapped cursor's current row
 * position. Every move, observer, close and extras call is forwarded to the wrapped cursor, so the
 * extra column follows its position. The extra column's index is the wrapped column count, read
 * once at construction. getColumnIndex and getColumnName translate between that index and the
 * name, and the numeric and string getters return the position for it.
 */
package com.sb.inviter.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class SmsConversationCursor implements Cursor {
	/**
	 * Name under which the row position is exposed; CursorAdapter requires a column with this
	 * name.
	 */
	public static final String ID_COLUMN		= "_id";
	
	Cursor _conversationCursor;
	Context _context;
	
	final String CONVERSATION_URL = "";
	ContentResolver _contentResolver;
	
	/**
	 * Index of the appended _id column. With three wrapped columns (indexes 0 to 2), it is 3.
	 */
	private int _baseColumnsCount = 0;
	
	public SmsConversationCursor(Context context, Cursor conversationCursor) {
		super();
		
		_context = context;
		_conversationCursor = conversationCursor;
		
		// Read once here, so later changes to the wrapped cursor's columns do not move the
		// appended index.
		_baseColumnsCount = _conversationCursor.getColumnCount();
	}

	@Override
	public void close() {
		_conversationCursor.close();
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		// Only real columns are copied; for the appended index the buffer is left as it was.
		if (columnIndex < _baseColumnsCount) {
			_conversationCursor.copyStringToBuffer(columnIndex, buffer);
		}
	}

	@Override
	@Deprecated
	public void deactivate() {
		_conversationCursor.deactivate();
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return _conversationCursor.getBlob(columnIndex);
	}

	@Override
	public int getColumnCount() {
		// One more than the wrapped count, for the appended _id column; for example, 3 becomes 4.
		return _conversationCursor.getColumnCount() + 1;
	}

	@Override
	public int getColumnIndex(String columnName) {
		// _id always resolves to the appended index, even when the wrapped cursor has an _id
		// column of its own, which is then hidden.
		return columnName.equals(ID_COLUMN) ? _baseColumnsCount : _conversationCursor
				.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		return columnName.equals(ID_COLUMN) ? _baseColumnsCount : _conversationCursor
				.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		// Reverse of getColumnIndex for the appended index.
		return columnIndex == _baseColumnsCount ? ID_COLUMN : _conversationCursor.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		ArrayList<String> list = new ArrayList<String>(
				Arrays.asList(_conversationCursor.getColumnNames()));
		// _id is added last, so its array position equals _baseColumnsCount and matches
		// getColumnIndex.
		list.add(ID_COLUMN);
		return list.toArray(new String[list.size()]);
	}

	@Override
	public int getCount() {
		return _conversationCursor.getCount();
	}

	@Override
	public double getDouble(int columnIndex) {
		return _conversationCursor.getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras() {
		return _conversationCursor.getExtras();
	}

	@Override
	public void setExtras(Bundle extras) {
		_conversationCursor.setExtras(extras);
	}

	@Override
	public float getFloat(int columnIndex) {
		// For the appended column, the row position is widened to float.
		return columnIndex == _baseColumnsCount ? _conversationCursor.getPosition() 
				: _conversationCursor.getFloat(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		// For the appended index the row position is returned, so on the sixth row (position 5)
		// _id reads 5.
		return columnIndex == _baseColumnsCount ? _conversationCursor.getPosition() 
				: _conversationCursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return columnIndex == _baseColumnsCount ? _conversationCursor.getPosition() 
				: _conversationCursor.getLong(columnIndex);
	}

	@Override
	public Uri getNotificationUri() {
		return _conversationCursor.getNotificationUri();
	}

	@Override
	public int getPosition() {
		return _conversationCursor.getPosition();
	}

	@Override
	public short getShort(int columnIndex) {
		// The cast keeps only the low 16 bits, so positions above 32767 wrap around to negative
		// values.
		return columnIndex == _baseColumnsCount ? (short)_conversationCursor.getPosition()
				: _conversationCursor.getShort(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		// Returns the same position as text, for example "5" at position 5.
		return columnIndex == _baseColumnsCount ? String.valueOf(_conversationCursor.getPosition()) 
				: _conversationCursor.getString(columnIndex);
	}

	@Override
	public int getType(int columnIndex) {
		return _conversationCursor.getType(columnIndex);
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return _conversationCursor.getWantsAllOnMoveCalls();
	}

	@Override
	public boolean isAfterLast() {
		return _conversationCursor.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() {
		return _conversationCursor.isBeforeFirst();
	}

	@Override
	public boolean isClosed() {
		return _conversationCursor.isClosed();
	}

	@Override
	public boolean isFirst() {
		return _conversationCursor.isFirst();
	}

	@Override
	public boolean isLast() {
		return _conversationCursor.isLast();
	}

	@Override
	public boolean isNull(int columnIndex) {
		return _conversationCursor.isNull(columnIndex);
	}

	@Override
	public boolean move(int offset) {
		// Moves act on the wrapped cursor, so the next read of _id reflects the new position.
		return _conversationCursor.move(offset);
	}

	@Override
	public boolean moveToFirst() {
		return _conversationCursor.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return _conversationCursor.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return _conversationCursor.moveToNext();
	}

	@Override
	public boolean moveToPosition(int position) {
		return _conversationCursor.moveToPosition(position);
	}

	@Override
	public boolean moveToPrevious() {
		return _conversationCursor.moveToPrevious();
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		_conversationCursor.registerContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		_conversationCursor.registerDataSetObserver(observer);
	}

	@Override
	@Deprecated
	public boolean requery() {
		return _conversationCursor.requery();
	}

	@Override
	public Bundle respond(Bundle extras) {
		return _conversationCursor.respond(extras);
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		_conversationCursor.setNotificationUri(cr, uri);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		_conversationCursor.unregisterContentObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		_conversationCursor.unregisterDataSetObserver(observer);
	}
}
