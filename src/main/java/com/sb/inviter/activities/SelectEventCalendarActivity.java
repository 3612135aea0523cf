/*
 * Lets the user choose which calendar an event belongs to from a single-choice list, and returns
 * the edited EventInfo to the caller. The EventInfo arrives as a serializable intent extra, and
 * its CalendarId preselects the matching row. Each tap writes the chosen id straight into that
 * object. Both the back key and the header overlay go through finishActivity, which always returns
 * RESULT_OK with the EventInfo, so the calendar tapped last becomes the result.
 */
package com.sb.inviter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.helpers.CalendarHelper;
import com.sb.inviter.models.CalendarInfo;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.themes.ThemedActivityBase;

import java.util.ArrayList;

public class SelectEventCalendarActivity extends ThemedActivityBase
{
    CalendarHelper _calHelper;
    /**
     * Changed in place by row taps. It stays null if the intent lacks the extra, and then no list
     * is built and null is sent back.
     */
    EventInfo _eventInfo;

    @Override
    public void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Back is handled here instead of by super, so the result is set before the activity
        // finishes. The method returns false in that case.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishActivity();
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prompt_list);

        // Get tracker.
        InviterApp application = (InviterApp) getApplication();
        application.getTracker(InviterApp.TrackerName.APP_TRACKER);

        _eventInfo = (EventInfo) getIntent().getSerializableExtra("EventInfo");

        initTexts();

        if (_eventInfo != null)
        {
            _calHelper = new CalendarHelper(this);
            long eventCalendarId = _eventInfo.CalendarId;

            final ArrayList<CalendarInfo> calendars = _calHelper.GetCalendars();
            int selectedPosition = 0;
            // Finds the index of the event's current calendar. With calendar ids 4, 7 and 9 and a
            // CalendarId of 7, the loop breaks with selectedPosition at 1.
            for (CalendarInfo cal : calendars)
            {
                if (cal.Id == eventCalendarId)
                {
                    break;
                }
                selectedPosition++;
            }

            ArrayAdapter<CalendarInfo> adapter = new ArrayAdapter<CalendarInfo>(this, android.R.layout.simple_list_item_single_choice, calendars) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    // ArrayAdapter takes the row label from CalendarInfo.toString(). Long names
                    // are cut to one line with a trailing ellipsis.
                    text.setSingleLine(true);
                    text.setEllipsize(TextUtils.TruncateAt.END);
                    text.setTextColor(getResources().getColor(R.color.main_header_text));

                    // Each row carries its CalendarInfo as a tag, so the click handler can read it
                    // from the view. Rows are recycled, so the tag is set again on every bind.
                    view.setTag(calendars.get(position));
                    return view;
                }
            };

            final ListView lv = (ListView) findViewById(R.id.itemsList);
            lv.setAdapter(adapter);
            // Marks the event's current calendar as checked when the list opens.
            lv.setItemChecked(selectedPosition, true);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    CalendarInfo cal = (CalendarInfo) view.getTag();
                    // Only the id is copied. The caller receives the choice when finishActivity
                    // runs.
                    _eventInfo.CalendarId = cal.Id;
                }
            });
        }

        View headerOverlay = findViewById(R.id.headerOverlay);
        headerOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                finishActivity();
            }
        });
    }

    private void initTexts()
    {
        SubHeaderFragment header = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
        header.SetSubHeaderText(R.string.confirm_select_calendar_subheader);

        TextView title = (TextView) findViewById(R.id.listTitle);
        title.setText(R.string.confirm_select_calendars_list_title);
    }

    private void finishActivity()
    {
        Intent returnIntent = new Intent();
        // Sent back under the same key it was read with in onCreate.
        returnIntent.putExtra("EventInfo", _eventInfo);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
