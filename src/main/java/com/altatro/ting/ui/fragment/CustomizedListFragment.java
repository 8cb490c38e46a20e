/*
 * Shows the customized word lists in an expandable list, filtered by the search field and chosen
 * through two popups: the left one picks the list and the right one picks the sort order.
 * onActivityCreated wires the views, adapters, popups and the small listener classes of this
 * package, which call back into the package-private fields. onResume restores the saved popup
 * indexes, rebuilds the labels and calls refreshList. refreshList maps the left index to a list
 * kind and category, reloads wordAdapter and schedules group 0 to expand. onDestroy saves both
 * indexes and unregisters the two receivers.
 */
package com.altatro.ting.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.altatro.dict.CategoryItem;
import com.altatro.dict.CustomizeListItem;
import com.altatro.dict.DictLanguageHelper;
import com.altatro.dict.DictSyncManager;
import com.altatro.dict.KeyboardUrls;
import com.altatro.dict.ui.widget.CusExpandableListView.FloatingGroupExpandableListView;
import com.altatro.dict.ui.widget.SearchEditText;
import com.altatro.dict.ui.widget.TextChangedListener;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;
import com.altatro.ting.ui.AddToFavSentenceActivity;
import com.altatro.ting.ui.view.LetterChangedListener;
import com.altatro.ting.ui.view.SeekView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomizedListFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, ExpandableListView.OnChildClickListener, TextChangedListener {

	Button leftButton;

	Button rightButton;

	SeekView letterSeekView;

	com.altatro.dict.ui.widget.PopupList listPopup;
	com.altatro.dict.ui.widget.PopupList sortPopup;
	com.altatro.dict.CustomizeListAdapter wordAdapter;
	private com.altatro.dict.ui.widget.CusExpandableListView.WrapperExpandableListAdapter expandableAdapter;

	private ArrayList<CategoryItem> categoryItems;
	FloatingGroupExpandableListView groupListView;
	private int spareCount;
	private int spareIndex;
	private ImageView clearInputButton;

	private BroadcastReceiver settingsReceiver = new SettingsReceiver(this);
	private BroadcastReceiver syncReceiver = new SyncReceiver(this);

	/**
	 * Static, so every instance sees the same value; it is set in onActivityCreated and again by
	 * SettingsReceiver.
	 */
	public static boolean showExplanation;
	public static boolean showTranslation;

	/**
	 * Called by the search field on each edit: the clear button shows only while there is text,
	 * and the list is reloaded with the new key. Any exception is printed, not thrown.
	 */
	@Override
	public void onSearchTextChanged(String text) {
		try {
			if (TextUtils.isEmpty(text)) {
				clearInputButton.setVisibility(View.GONE);
			} else {
				clearInputButton.setVisibility(View.VISIBLE);
			}
			refreshList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSearchCleared() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dict_customize_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The explanation flag defaults to true when the preference was never written.
		SharedPreferences pref_ui = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		showExplanation = pref_ui.getBoolean("tool_general_showexp", true);
		// Both receivers are registered here and unregistered in onDestroy, so they are active for
		// the fragment's whole life from this point.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver,
				new IntentFilter(KeyboardUrls.ACTION_PREFERENCE_CHANGED));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver,
				new IntentFilter("com.altatro.sync_complete"));

		// Index order matters: SortPopupCallback treats entry 2 (alphabetical) as the one that
		// shows the letter seek bar.
		ArrayList<String> sortLabels = new ArrayList<String>();
		sortLabels.add(getString(R.string.cus_list_order_time));
		sortLabels.add(getString(R.string.cus_list_order_rate));
		sortLabels.add(getString(R.string.cus_list_order_alpha));

		// Views are looked up through the activity rather than the fragment's own view, so they
		// must already be in the activity's hierarchy when this runs.
		SearchEditText searchText = (SearchEditText) getActivity()
				.findViewById(R.id.text_search);
		searchText.setTextChangedListener(this);

		clearInputButton = (ImageView) getActivity().findViewById(
				R.id.cus_btn_clean_input);
		clearInputButton.setVisibility(View.GONE);
		clearInputButton.setOnClickListener(new ClearInputListener(this,
				searchText));

		groupListView = (FloatingGroupExpandableListView) getActivity()
				.findViewById(R.id.cus_list_word);
		// Long presses on rows go to this fragment's onCreateContextMenu and
		// onContextItemSelected.
		groupListView.setOnCreateContextMenuListener(this);
		groupListView.setOnScrollListener(new ScrollListener(this));
		groupListView.setOnChildClickListener(this);
		wordAdapter = new com.altatro.dict.CustomizeListAdapter(getActivity());
		// The list view gets the wrapper, while loads and child lookups go through wordAdapter,
		// which it wraps.
		expandableAdapter = new com.altatro.dict.ui.widget.CusExpandableListView.WrapperExpandableListAdapter(
				wordAdapter);
		groupListView.setAdapter(expandableAdapter);

		scheduleExpandFirst();

		leftButton = (Button) getActivity().findViewById(R.id.cus_btn_left);
		rightButton = (Button) getActivity().findViewById(R.id.cus_btn_right);

		// Starts at index 0, the study list entry in buildCategoryLabels.
		listPopup = new com.altatro.dict.ui.widget.PopupList(getActivity(), buildCategoryLabels(),
				0, new ListPopupCallback(this));
		listPopup.setHeaderView(getActivity().getLayoutInflater().inflate(
				R.layout.dict_cus_type_footerview, null));
		listPopup.setAdapter(null);

		sortPopup = new com.altatro.dict.ui.widget.PopupList(getActivity(), sortLabels, 0,
				new SortPopupCallback(this, sortLabels));
		sortPopup.setAdapter(null);

		leftButton.setOnClickListener(new ListButtonClickListener(this));
		rightButton.setOnClickListener(new SortButtonClickListener(this));

		letterSeekView = (SeekView) getActivity().findViewById(
				R.id.cus_list_seek);
	}

	/**
	 * Builds the left popup labels in a fixed order: the study list, one entry per category, then
	 * the history and annotation entries. For example, with categories Verbs (3) and Nouns (5)
	 * there are five labels, so the last two sit at index 3 (count-2) and index 4 (count-1), the
	 * positions refreshList tests.
	 */
	final ArrayList<String> buildCategoryLabels() {
		ArrayList<String> categoryLableList = new ArrayList<String>();

		categoryLableList.add(getString(R.string.cus_list_study)
				+ " ("
				+ JniApi.getStudyListItemCount(JniApi.ptr_Customize(),
						-1L) + ")");
		// Reloads categoryItems as well, because refreshList and onItemSelected read category
		// selection-1 from it, and that only lines up while it matches the labels just built.
		categoryItems = DictSyncManager.getCategories();
		for (CategoryItem categoryItem : categoryItems) {
			categoryLableList.add(" - " + categoryItem.name + " ("
					+ categoryItem.count() + ")");
		}
		categoryLableList.add(getString(R.string.cus_list_history)
				+ " ("
				+ JniApi.getHistoryCount(JniApi.ptr_Customize())
				+ ")");
		categoryLableList.add(getString(R.string.cus_list_annotation)
				+ " ("
				+ JniApi.getAnnoListCount(JniApi.ptr_Customize())
				+ ")");
		return categoryLableList;
	}

	/**
	 * Runs ExpandFirstTask 500 ms later on the calling thread's looper; it is called after the
	 * adapter is set and after every reload.
	 */
	private void scheduleExpandFirst() {
		Handler handler = new Handler();
		handler.postDelayed(new ExpandFirstTask(this), 500L);
	}

	/**
	 * Ignores indexes past the current group count, for example a delayed expand that arrives
	 * after a reload left no groups.
	 */
	void expandGroup(int groupIndex) {
		try {
			if (expandableAdapter.getGroupCount() > groupIndex) {
				groupListView.expandGroup(groupIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Indexes are saved before the receivers are removed, while getActivity() is still checked
		// in savePreferences.
		savePreferences();

		if (settingsReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
		}

		if (syncReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
		}

	}

	/**
	 * The sort popup index goes under "PREF_CustomizeListType" and the list popup index under
	 * "PREF_CustomizeOrderType"; restorePreferences reads the same pairing, so the two methods
	 * must change together.
	 */
	public void savePreferences() {
		try {
			if (getActivity() != null) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt("PREF_CustomizeListType", sortPopup.getSelectedIndex());
				edit.putInt("PREF_CustomizeOrderType", listPopup.getSelectedIndex());
				edit.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each saved index is applied only if it is below the popup's current count, and both default
	 * to 0. For example, a saved list index 6 with only five labels is ignored, and the popup
	 * keeps its present index.
	 */
	public void restorePreferences() {
		try {
			if (getActivity() != null) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				int sortIndex = pref.getInt("PREF_CustomizeListType", 0);
				int listIndex = pref.getInt("PREF_CustomizeOrderType", 0);
				if (sortIndex < sortPopup.getCount()) {
					sortPopup.setSelectedIndex(sortIndex);
					if (sortPopup != null) {
						sortPopup.setSelectedIndex(sortIndex);
					}
				}

				if (listIndex < listPopup.getCount()) {
					listPopup.setSelectedIndex(listIndex);
					if (listPopup != null) {
						listPopup.setSelectedIndex(listIndex);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sentence rows open AddToFavSentenceActivity with the row's word, note and meta. Other rows
	 * start a word search; when the second-to-last list entry (history) is shown, the row's
	 * skipHistory flag is set first. Returns false.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		CustomizeListItem item = (CustomizeListItem) wordAdapter.getChild(
				groupPosition, childPosition);
		if (item.isSentenceLine()) {
			AddToFavSentenceActivity.launch(getActivity(), item.idx.word,
					item.note, item.meta);
		} else {
			if (listPopup.getSelectedIndex() == listPopup.getCount() - 2) {
				item.idx.skipHistory = true;
			}
			DictLanguageHelper.searchWord(item.idx.word,
					R.string.LANGUAGE, getActivity());
		}
		return false;
	}

	/**
	 * Index 0 loads kind 0 with no category (-1); any other index is read as category selection-1.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		int leftSpinnerSelection = listPopup.getSelectedIndex();
		int rightSpinnerSelection = sortPopup.getSelectedIndex();

		SearchEditText searchText = (SearchEditText) getActivity()
				.findViewById(R.id.text_search);
		String searchKey = searchText.getText().toString();

		if (leftSpinnerSelection == 0) {
			wordAdapter.loadList(0, rightSpinnerSelection,
					-1L, searchKey);
		} else {
			CategoryItem categoryItem = categoryItems
					.get(leftSpinnerSelection - 1);
			wordAdapter.loadList(0, rightSpinnerSelection, categoryItem.id,
					searchKey);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Maps the left index to a loadList call, testing the two last entries before index 0. With
	 * five labels, 3 gives kind 1, 4 gives kind 2, 0 gives kind 0 with -1, and 2 gives kind 0 with
	 * the id of categoryItems.get(1). With no categories there are three labels, so index 1 is
	 * count-2 and gives kind 1.
	 */
	public void refreshList() {
		try {
			int optionsLength = listPopup.getCount();
			int leftSpinnerSelection = listPopup.getSelectedIndex();
			int rightSpinnerSelection = sortPopup.getSelectedIndex();

			SearchEditText searchText = (SearchEditText) getActivity()
					.findViewById(R.id.text_search);
			String searchKey = searchText.getText().toString();

			if (leftSpinnerSelection == optionsLength - 2) {
				wordAdapter.loadList(
						1, rightSpinnerSelection,
						-1L, searchKey);
			} else if (leftSpinnerSelection == optionsLength - 1) {
				wordAdapter.loadList(
						2, rightSpinnerSelection,
						-1L, searchKey);
			} else if (leftSpinnerSelection == 0) {
				wordAdapter.loadList(0, rightSpinnerSelection,
						-1L, searchKey);
			} else {
				CategoryItem categoryItem = categoryItems
						.get(leftSpinnerSelection - 1);
				wordAdapter.loadList(0, rightSpinnerSelection,
						categoryItem.id, searchKey);
			}
			// Each reload re-schedules the expansion of group 0.
			scheduleExpandFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Selections are restored before the labels are replaced and the list is loaded, so the
		// load uses the saved indexes.
		restorePreferences();

		listPopup.setItems(buildCategoryLabels());
		refreshList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only child rows get a Delete entry; group headers get none.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			menu.add(0, DELETE_ITEM_ID, 0, R.string.menu_delete);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	private static final int DELETE_ITEM_ID = Menu.FIRST;

	/**
	 * Deletes the long-pressed child, reloads the list and the left popup's counts, then
	 * re-expands groups marked expanded.
	 * The list kind follows refreshList: last entry 2, the one before 1, otherwise 0.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			int listType = 0;
			if (item.getItemId() == DELETE_ITEM_ID) {
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
						.getMenuInfo();
				int type = ExpandableListView
						.getPackedPositionType(info.packedPosition);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int groupPos = ExpandableListView
							.getPackedPositionGroup(info.packedPosition);
					int childPos = ExpandableListView
							.getPackedPositionChild(info.packedPosition);

					int leftSpinnerSelection = listPopup.getSelectedIndex();
					int optionsLength = listPopup.getCount();

					if (leftSpinnerSelection == optionsLength - 2) {
						listType = 1;
					} else if (leftSpinnerSelection == optionsLength - 1) {
						listType = 2;
					}
					HashMap<Integer, Boolean> backup;

					// The child count is read before the erase, so a value of 1 means this
					// deletion empties the group.
					int childrenCount = wordAdapter.getChildrenCount(groupPos);
					JniApi.eraseItemInList(JniApi
							.ptr_Customize(), DictSyncManager
							.getCurrentList(), groupPos,
							childPos, listType);

					// This is the adapter's own map, not a copy. Marking the emptied group false
					// keeps the loop below from expanding it.
					backup = wordAdapter.expandedGroups;
					if (childrenCount == 1) {
						backup.put(groupPos, false);
					}

					refreshList();
					wordAdapter.notifyDataSetChanged();
					// Labels are rebuilt so the counts in the left popup reflect the deletion.
					listPopup.setItems(buildCategoryLabels());

					for (Map.Entry<Integer, Boolean> entry : backup.entrySet()) {
						int key = entry.getKey();
						boolean value = entry.getValue();
						if (value) {
							expandGroup(key);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Searches group 0, assumed sorted by upper-cased title initial, for the first child starting
	 * with letter's first char; returns -1 when none is found. The comparison is case-sensitive,
	 * so letter should be upper case. With no child or exactly one it returns -1 without looking.
	 */
	final int findLetterPosition(String letter) {
		// binary search
		char letterChar = letter.charAt(0);
		// Only group 0 is searched; count 0 or 1 makes end at most begin and returns -1 at once.
		int child = 0;
		int count = wordAdapter.getChildrenCount(child);
		int begin = 0;
		int end = count - 1;
		int pivot = -1;
		if (begin >= end) {
			return pivot;
		} else {
			int pivotOffset = 0;
			do {
				// Rounds the half-width up. With begin 0 and end 4, the pivot is 2; with begin 2
				// and end 3, ceil(0.5) gives 1 and the pivot is 3.
				pivotOffset = (int) Math.ceil((end - begin) / 2.0);

				pivot = begin + pivotOffset;
				CustomizeListItem item = (CustomizeListItem) wordAdapter
						.getChild(child, pivot);
				if (item.idx != null && item.idx.getTitle() != null) {
					char pivotChar = item.idx.getTitle().toUpperCase().charAt(0);
					// Trace with initials A B C D E and letter D: pivot 2 is C, which is lower, so
					// begin becomes 2. The next pivot, 3, is D, and its previous child, C,
					// differs, so 3 is returned.
					if (letterChar == pivotChar) {
						if (pivot == 0) {
							return 0;
						} else {
							// A hit may not be the first child with that initial. This loop
							// narrows back toward the earliest one and stops once the previous
							// child's initial differs or the range is one or two wide; end then
							// has the initial, and begin is taken only if it has it too.
							while (true) {
								int pivot_child = ((CustomizeListItem) wordAdapter
										.getChild(child, pivot)).idx.getTitle()
										.toUpperCase().charAt(0);
								if (letterChar == pivot_child) {
									int pivot_prev_child = ((CustomizeListItem) wordAdapter
											.getChild(child, pivot - 1)).idx
											.getTitle().toUpperCase()
											.charAt(0);
									if (letterChar == pivot_prev_child) {
										pivot = pivot - 1;
										// Trace with initials A C C C D and letter C: pivot 2
										// matches, and child 1 also matches, so end becomes 1 and
										// pivot becomes 1. The range check then sees begin 0 and
										// end 1; child 0 is A, so end 1 is returned.
										pivotOffset = (int) Math
												.ceil((pivot - begin) / 2.0);
										end = pivot;
										pivot = begin + pivotOffset;
									} else {
										return pivot;
									}
								} else {
									begin = pivot + 1;
									pivotOffset = (int) Math
											.ceil((end - begin) / 2.0);
									pivot = begin + pivotOffset;
								}
								if (begin == end - 1 || begin == end) {
									return letterChar == ((CustomizeListItem) wordAdapter
											.getChild(child, begin)).idx.getTitle()
											.toUpperCase().charAt(0) ? begin : end;
								}
							}
						}
					} else if (begin == end) {
						return -1;
					} else if (letterChar < pivotChar) {
						// The bounds move to the pivot itself, not past it, so the loop ends when
						// the range is two wide and both ends are tested below.
						end = pivot;
					} else {
						begin = pivot;
					}
					if (end - 1 == begin) {
						break;
					}
				} else {
					return -1;
				}
			} while (true);
			// After the narrowing, begin is preferred so the earlier child wins when both ends
			// carry the letter.
			CustomizeListItem item = (CustomizeListItem) wordAdapter
					.getChild(child, begin);
			char beginChar = item.idx.getTitle().toUpperCase().charAt(0);
			if (letterChar == beginChar) {
				return begin;
			} else {
				item = (CustomizeListItem) wordAdapter.getChild(child, end);
				char endChar = item.idx.getTitle().toUpperCase().charAt(0);
				if (letterChar != endChar) {
					return -1;
				}
				return end;
			}
		}
	}

	/**
	 * Shared by ScrollListener and LetterListener. It starts empty so the first letter always
	 * counts as a change, and a jump to a letter is skipped while that letter is current.
	 */
	String lastLetter = "";

	/**
	 * Attached to the seek bar only while alphabetical order is chosen; see SortPopupCallback.
	 */
	LetterChangedListener letterListener = new LetterListener(this);

}
