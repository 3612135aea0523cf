package com.sb.inviter.activities;

import android.widget.TimePicker;

/**
 * Subclassed, not implemented; isAm is a boxed Boolean, so it may be null.
 */
public abstract class OnEventTimeSetListener
{
    /**
     * Called when a time has been set.
     * @param view the view associated with this listener
     * @param hourOfDay the hour that was set
     * @param minute the minute that was set
     * @param isAm whether the time is before noon
     */
    public abstract void onTimeSet(TimePicker view, int hourOfDay, int minute, Boolean isAm);
}
