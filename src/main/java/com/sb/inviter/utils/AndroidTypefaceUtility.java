/*
 * Applies one typeface to a view and, when the view is a container, to the text views nested
 * inside it. SetTypefaceOfView handles a single view and passes containers to
 * SetTypefaceOfViewGroup, which calls back into it for each child, so the two recurse down the
 * tree.
 */
package com.sb.inviter.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AndroidTypefaceUtility {

	public static void SetTypefaceOfView(View view, Typeface customTypeface){
		try {
			// A null typeface or a null view makes the call do nothing.
			if (customTypeface != null && view != null)
			{
				if (view instanceof TextView)
				{
					((TextView)view).setTypeface(customTypeface);
				}
				else if (view instanceof Button)
				{
					((Button)view).setTypeface(customTypeface);
				}
				else if (view instanceof EditText)
				{
					((EditText)view).setTypeface(customTypeface);
				}
				else if (view instanceof ViewGroup)
				{
					AndroidTypefaceUtility.SetTypefaceOfViewGroup((ViewGroup)view, customTypeface);
				}
			}
		} catch(Exception ex){}
	}
	
	public static void SetTypefaceOfViewGroup(ViewGroup layout, Typeface customTypeface){
		if (customTypeface != null && layout != null)
		{
			for (int i = 0; i < layout.getChildCount(); i++)
			{
				SetTypefaceOfView(layout.getChildAt(i), customTypeface);
			}
		}
	}
}
