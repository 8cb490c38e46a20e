/*
 * Shows one reader setting as a single-choice list and stores the picked row in the default shared
 * preferences. The caller sets the static mode before launching. onCreate then loads that mode's
 * labels into items and the matching stored label into currentValue, and gives the list to a
 * SettingListAdapter; this activity answers its SettingListCallback methods for sections, rows and
 * headers. Tapping a row or its check box puts that label in pendingValue, and applySetting writes
 * its index under the mode's key and redraws the list. Word-level and study-repeat modes add a
 * second section, and sleep mode also runs a countdown thread while a timer is set.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;
import com.altatro.ting.model.LrcMode;
import com.altatro.ting.ui.adapter.SettingListAdapter;
import com.altatro.ting.ui.adapter.SettingListCallback;
import com.altatro.ting.ui.adapter.SettingListItem;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.Navigator;

import java.util.Arrays;
import java.util.List;

public class ReaderSettingListActivity extends BaseActivity implements SettingListCallback {
	
	/**
	 * Read at creation and by every callback; when it is null, onCreate finishes at once without
	 * building the list.
	 */
	public static ReaderSettingType mode;
	
	int count;
	
	SettingListAdapter adapter;
	
	SharedPreferences prefs;
	
	List<String> items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_readersetting_list_activity);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		this.inflater = LayoutInflater.from(ReaderSettingListActivity.this);
		bottomTimeText = (TextView) findViewById(R.id.bottom_time_text);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Fallback label that stays in place when mode matches none of the cases below, so
		// currentValue is not null.
		currentValue = getString(R.string.reader_setting_close);
		
		if (mode == null) {
			finish();
		} else {
			switch (mode) {
			
			case WORDLEVELMODE:
				items = Arrays.asList(getResources().getStringArray(R.array.reader_setting_word_level));
				// Each stored value is a row index, so it must lie within the array; items.get
				// throws for any other value.
				currentValue = items.get(prefs.getInt("key_wordExpLevel", 0));
				ab.setTitle(getString(R.string.reader_setting_wordexplevel));
				break;
				
			case STUDYREPEAT:
				items = Arrays.asList(getResources().getStringArray(R.array.reader_setting_player_rep_count));
				// This key is stored one-based: the default 3 selects row 2, and applySetting
				// writes index + 1 back.
				currentValue = items.get(prefs.getInt("key_studyRepeatLevel", 3) - 1);
				ab.setTitle(getString(R.string.reader_setting_repeatcount));
				break;
				
			case SLEEPMODE:
				items = Arrays.asList(new String[] {
						getString(R.string.reader_setting_disable),
						getString(R.string.reader_setting_timer_fifteen),
						getString(R.string.reader_setting_timer_half),
						getString(R.string.reader_setting_timer_hour),
						getString(R.string.reader_setting_timer_ni)
						});
				currentValue = items.get(prefs.getInt("key_sleepState", 0));
				ab.setTitle(getString(R.string.reader_setting_timer));
				bottomTimeText.setVisibility(View.VISIBLE);
				break;
				
			case THEMEMODE:
				items = Arrays.asList(getResources().getStringArray(R.array.reader_setting_theme));
				// The theme index comes from Navigator rather than a fixed key, and applySetting
				// writes it under the key that Navigator.getThemeKey returns.
				currentValue = items.get(Navigator.getThemeIndex(this));
				ab.setTitle(getString(R.string.reader_setting_theme));
				break;

			case ARTICLELRC:
				items = Arrays.asList(getResources().getStringArray(R.array.reader_setting_sentence_mode));
				currentValue = items.get(prefs.getInt("key_media_lrc_mode", LrcMode.SHOW_ALL.ordinal()));
				ab.setTitle(getString(R.string.reader_setting_translate));
				break;
				
			}
			
			// Built only for a non-null mode; the adapter's item click listener routes taps to
			// onItemClick below.
			listView = (ListView) findViewById(R.id.list);
			listView.setFastScrollEnabled(true);
			listView.setDividerHeight(0);
			adapter = new SettingListAdapter(ReaderSettingListActivity.this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(adapter.itemClickListener);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the timer view and thread follow the stored sleep state; outside
		// sleep mode it does nothing.
		updateSleepTimer();
	}

	@Override
	public int getSectionCount() {
		// Only word-level and study-repeat modes have a second section: the highlight options or
		// the per-line repeat counts.
		return (mode== ReaderSettingType.WORDLEVELMODE || mode== ReaderSettingType.STUDYREPEAT) ? 2 : 1;
	}

	@Override
	public int getRowCount(int section) {
		// Section 1 has two rows for word level, one row per repeat label for study repeat, and
		// none otherwise.
		return section == 0 ? items.size() : (mode== ReaderSettingType.WORDLEVELMODE? 2 : (mode== ReaderSettingType.STUDYREPEAT? items.size() : 0));
	}

	/**
	 * These hold the label of the stored choice and the label of the row just tapped; applySetting
	 * copies pendingValue into currentValue only after it writes the preference.
	 */
	String currentValue;
	String pendingValue;
	/**
	 * Inflates a new row on every call, with no view reuse. Each check box mirrors the stored
	 * preference, and its listener writes the new value.
	 */
	@Override
	public View getRowView(final SettingListItem item) {
		

		View view = inflater.inflate(R.layout.layout_readersetting_list_item, null, false);
		TextView textView = (TextView) view.findViewById(R.id.label_name);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.label_select);
		ImageView vipImage = (ImageView) view.findViewById(R.id.label_vip_image);
		vipImage.setVisibility(View.GONE);
		
		if (item.section == 0) {
			
			textView.setText(items.get(item.row));
			
			boolean checked = false;
			switch (mode) {
				
				case WORDLEVELMODE:
					checked = prefs.getInt("key_wordExpLevel", 0) == item.row;
					break;
					
				case STUDYREPEAT:
					checked = prefs.getInt("key_studyRepeatLevel", 3) -1 == item.row;
					break;
					
				case SLEEPMODE:
					checked = prefs.getInt("key_sleepState", 0) == item.row;
					break;
				
				case THEMEMODE:
					checked = Navigator.getThemeIndex(this) == item.row;
					
					// Theme rows past index 4 show the VIP badge; the badge image is set only for
					// VIP accounts.
					if (item.row > 4) {
						vipImage.setVisibility(View.VISIBLE);
						if (AccountUtils.isVip()) {
							vipImage.setImageResource(R.drawable.cellvip);
						}
					}
					break;

				case ARTICLELRC:
					checked = prefs.getInt("key_media_lrc_mode", LrcMode.SHOW_ALL.ordinal()) == item.row;
					break;
			}
			
			checkBox.setChecked(checked);
			// A checked box is disabled so it cannot be unchecked; the choice changes only when
			// another row is checked.
			checkBox.setEnabled(checked ? false : true);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// Acts only when a box becomes checked on a label other than the stored one.
					if (isChecked && !currentValue.equals(items.get(item.row))) {
						pendingValue = items.get(item.row);
						applySetting(item);
						return;
					}
				}
			});
			
		} else {
			
			if (mode == ReaderSettingType.WORDLEVELMODE) {
				// Rows 0 and 1 are a two-way choice on one boolean: row 0 is checked when
				// highlighting is on, row 1 when it is off.
				boolean isHighLight = prefs.getBoolean("key_highlight_word", false);
				switch (item.row) {
					case 0:
						textView.setText(getString(R.string.reader_setting_highlight_word));
						checkBox.setChecked(isHighLight);
						checkBox.setEnabled(isHighLight ? false : true);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								prefs.edit().putBoolean("key_highlight_word", true).commit();
								adapter.notifyDataSetChanged();
							}
						});
						break;
					case 1:
						isHighLight = !isHighLight;
						textView.setText(getString(R.string.reader_setting_exp_word));
						checkBox.setChecked(isHighLight);
						checkBox.setEnabled(isHighLight ? false : true);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								prefs.edit().putBoolean("key_highlight_word", false).commit();
								adapter.notifyDataSetChanged();
							}
						});
						break;
				}
			}
			
			if (mode == ReaderSettingType.STUDYREPEAT) {
				// Stored 0 means no line repeat, and a stored n maps to row n - 1, clamped at 0,
				// so 0 and 1 both check row 0. For example, tapping row 2 stores 3, which reads
				// back as row 2.
				int current = prefs.getInt("key_studyLineRepeatLevel", 0) - 1;
				current = current < 0 ? 0 : current;
				
				if (item.row == 0)
					textView.setText(getString(R.string.reader_setting_line_repeat));
				else
					textView.setText(items.get(item.row));
				
				boolean checked = current == item.row;
				checkBox.setChecked(checked);
				checkBox.setEnabled(checked ? false : true);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						if (isChecked) {
							
							// Row 0 stores 0, the off value; any other row r stores r + 1 so that
							// it reads back as row r.
							int repeat = (item.row == 0 ? 0 : item.row + 1);
							
							prefs.edit().putInt("key_studyLineRepeatLevel", repeat).commit();
							adapter.notifyDataSetChanged();
						}
					}
				});
				
			}
			
		}
		
		return view;
	}

	@Override
	public View getHeaderView(int sectionIndex) {
		View header = inflater.inflate(R.layout.setting_header, null);
		TextView textView = (TextView) header.findViewById(R.id.text);
		// With one section, the header repeats the action bar title set in onCreate.
		if (getSectionCount() == 1) {
			textView.setText(getSupportActionBar().getTitle());
		} else {
			
			if (textView != null) {
				
				if (mode == ReaderSettingType.WORDLEVELMODE) {
					if (sectionIndex == 0)
						textView.setText(getString(R.string.reader_setting_word_level_header_level));
					else
						textView.setText(getString(R.string.reader_setting_word_level_header_highlight));
				}
				
				if (mode == ReaderSettingType.STUDYREPEAT) {
					if (sectionIndex == 0)
						textView.setText(getString(R.string.reader_setting_dictation_repeatcount));
					else
						textView.setText(getString(R.string.reader_setting_line_repeatcount));
				}
			}
			
		}
		return header;
	}

	@Override
	public void onItemClick(SettingListItem item) {
		com.umeng.socialize.utils.f.c("current row ", "is " + "" + item.row);
		if (item.section == 0) {
			// A row tap takes the same path as checking its box: only a label that differs from
			// the stored one reaches applySetting.
			pendingValue = items.get(item.row);
			
			if (!pendingValue.equals(currentValue)) {
				applySetting(item);
			}
		} else {
			
			if (mode == ReaderSettingType.WORDLEVELMODE) {
				// A row tap sets its row's value, as its check box does: row 0 true, row 1 false.
				prefs.edit().putBoolean("key_highlight_word", 
						item.row == 0).commit();
				adapter.notifyDataSetChanged();
			}
			
			if (mode == ReaderSettingType.STUDYREPEAT) {
				
				int repeat = (item.row == 0 ? 0 : item.row + 1);
				
				prefs.edit().putInt("key_studyLineRepeatLevel", repeat).commit();
				adapter.notifyDataSetChanged();
				
			}
		}
	}
	
	/**
	 * Writes the index of pendingValue under the mode's key. indexOf returns the first match, so
	 * if labels repeat, the first index wins.
	 */
	final void applySetting(SettingListItem item) {
		switch (mode) {
			
			case WORDLEVELMODE:
				prefs.edit().putInt("key_wordExpLevel", items.indexOf(pendingValue)).commit();
				break;
				
			case STUDYREPEAT:
				// Stored one-based to match the reads in onCreate and getRowView.
				prefs.edit().putInt("key_studyRepeatLevel", items.indexOf(pendingValue) + 1).commit();
				break;
	
			case SLEEPMODE:
				prefs.edit().putInt("key_sleepState", items.indexOf(pendingValue)).commit();
				// Starts or stops the countdown at once for the new state.
				updateSleepTimer();
				break;
			
			case THEMEMODE:
				// themes after the fifth one are for VIP users only
				if (item.row > 4) {
					if (AccountUtils.isVip()) {
						prefs.edit().putInt(Navigator.getThemeKey((Context) this), items.indexOf(pendingValue)).commit();
					} else {
						// When a non-VIP user picks a locked theme, this opens the purchase screen
						// and redraws the list so the tapped box shows unchecked again. It returns
						// before currentValue changes.
						Intent intent = new Intent(this, PurchaseActivity.class);
						startActivity(intent);
						adapter.notifyDataSetChanged();
						return;
					}
				} else {
					prefs.edit().putInt(Navigator.getThemeKey((Context) this), items.indexOf(pendingValue)).commit();	
				}
				break;
			case ARTICLELRC:
				prefs.edit().putInt("key_media_lrc_mode", items.indexOf(pendingValue)).commit();
				break;
		}

		currentValue = pendingValue;
		adapter.notifyDataSetChanged();
	}
	
	private void updateSleepTimer() {
		if (mode == ReaderSettingType.SLEEPMODE) {
			EudicApplication.applySleepState(this);
			// A sleepState of 0 matches the first, disabling label; any other value keeps the time
			// text shown and the thread running.
			if (EudicApplication.sleepState != 0) {
				Navigator.showView(bottomTimeText);
				startSleepTimer();
			} else {
				Navigator.hideView(bottomTimeText);
				stopSleepTimer();
			}
		}
	}
	
	private SleepTimerThread timerThread;
	
	/**
	 * Starts at most one thread; a non-null timerThread is left as it is.
	 */
	private void startSleepTimer() {
		try {
			if (timerThread == null) {
				timerThread = new SleepTimerThread(this);
				timerThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Interrupts a running thread and drops the reference so that the next start creates a new
	 * one.
	 */
	private void stopSleepTimer() {
		try {
			if (timerThread != null && timerThread.isAlive()) {
				timerThread.interrupt();
				timerThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown thread so it does not run past this screen.
		stopSleepTimer();
	}

	private ListView listView;
	private LayoutInflater inflater;
	private TextView bottomTimeText;
	Handler handler = new Handler();
}
