/*
 * Pager adapter that shows the stored event history, one page per event. The page count and each
 * page's event both come from a StorageHelper built from the given context.
 */
package com.sb.inviter.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sb.inviter.fragments.HistoryItemFragment;
import com.sb.inviter.helpers.StorageHelper;

public class HistoryPageAdapter extends FragmentStatePagerAdapter {
	StorageHelper _storageHelper;
	   
	public HistoryPageAdapter(FragmentManager fm, Context context) {
	   super(fm);
	   _storageHelper = new StorageHelper(context);
	   
	}
	   
	@Override
	public Fragment getItem(int number) {
	   // The page index is used directly as the history entry number, and a new fragment is built
	   // on each call.
	   return new HistoryItemFragment(_storageHelper, _storageHelper.GetNumberedEventFromHistory(number));
	}
	       
	@Override
	public int getCount() {
		return _storageHelper.GetHistorySize();
	}
}
