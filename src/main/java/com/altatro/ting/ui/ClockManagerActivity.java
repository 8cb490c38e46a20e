package com.altatro.ting.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.ui.view.WelcomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The alarm clock: daily alarm times that start the app; add one from the menu, tap one to
 * remove it.
 */
public class ClockManagerActivity extends BaseActivity {
    static final int MENU_ADD = 1;
    final List<Integer> alarms = new ArrayList<Integer>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        setupActivity();
        setActionBarTitle(getString(R.string.tool_alarmclock));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ClockManagerActivity.this).setMessage(R.string.clock_delete)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setAlarm(alarms.get(position), false);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        showAlarms();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ADD, 0, R.string.clock_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD) {
            Calendar now = Calendar.getInstance();
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    setAlarm(hour * 60 + minute, true);
                }
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("alarm_clock", Context.MODE_PRIVATE);
    }

    /** Sets (or cancels) the daily alarm at the minute of the day, which starts the app. */
    void setAlarm(int minuteOfDay, boolean on) {
        PendingIntent start = PendingIntent.getActivity(this, minuteOfDay, new Intent(this, WelcomeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        String key = String.valueOf(minuteOfDay);
        if (on) {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
            at.set(Calendar.MINUTE, minuteOfDay % 60);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_MONTH, 1);
            manager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, start);
            store(this).edit().putBoolean(key, true).commit();
        } else {
            manager.cancel(start);
            store(this).edit().remove(key).commit();
        }
        showAlarms();
    }

    void showAlarms() {
        alarms.clear();
        adapter.clear();
        for (Integer minute : new TreeSet<Integer>(toMinutes(store(this).getAll().keySet()))) {
            alarms.add(minute);
            adapter.add(String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60));
        }
    }

    static List<Integer> toMinutes(Iterable<String> keys) {
        List<Integer> minutes = new ArrayList<Integer>();
        for (String key : keys) minutes.add(Integer.valueOf(key));
        return minutes;
    }
}
