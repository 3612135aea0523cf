/*
 * After each layout pass, if the laid-out text runs past the maximum line count, replaces it with
 * its first lines plus an ellipsized remainder. setText and setMaxLines record the state that
 * onLayout reads.
 */
package com.sb.inviter.controls;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text, when longer than its maximum lines, ends the last shown line with an
 * ellipsis.
 */
public class EllipsizingTextView extends TextView {

	// Not initialized in declarations: TextView's constructor already calls the setters below.
	private CharSequence _fullText;
	/**
	 * Zero or less means no limit was set, and onLayout then leaves the text alone.
	 */
	private int _maxLines;
	/**
	 * True only while onLayout sets the trimmed text, so setText keeps _fullText holding the
	 * untrimmed text.
	 */
	private boolean _isTrimming;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		_maxLines = maxLines;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!_isTrimming) {
			_fullText = text;
		}
		super.setText(text, type);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		Layout layout = getLayout();
		// Returns when nothing is hidden: with maxLines 3, a two-line text or a text whose third
		// line ends at its last character needs no trimming.
		if (_maxLines <= 0 || layout == null || layout.getLineCount() < _maxLines
				|| layout.getLineEnd(_maxLines - 1) >= getText().length()) {
			return;
		}

		int lastLineStart = layout.getLineStart(_maxLines - 1);
		// Takes the full text from the start of the last visible line and turns line breaks into
		// spaces, so it can be measured as one line.
		String rest = _fullText.subSequence(lastLineStart, _fullText.length()).toString().replace('\n', ' ');
		CharSequence lastLine = TextUtils.ellipsize(rest, getPaint(), layout.getWidth(), TextUtils.TruncateAt.END);

		_isTrimming = true;
		setText(TextUtils.concat(_fullText.subSequence(0, lastLineStart), lastLine));
		_isTrimming = false;
	}
}
