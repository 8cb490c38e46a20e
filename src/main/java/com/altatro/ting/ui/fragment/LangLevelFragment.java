/*
 * Shows language levels as a multi-select list and records the chosen rows as list positions in a
 * set. When the levels are supplied, the rows flagged enabled start out selected. Tapping or
 * long-pressing a row toggles its position and its highlight. Confirming sends the selected ids as
 * a JSON array to saveTags. When that callback returns and the fragment is still attached, the
 * comma-joined names go into preferences under "key_lan_tags" and the host, which must be a
 * LanguageLevelActivity, finishes with RESULT_OK.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.altatro.common.callback.ResultCallback;
import com.altatro.ting.R;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingLanguageLevel;
import com.altatro.ting.ui.LanguageLevelActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LangLevelFragment extends BaseFragment {

	ListView listView ;
	View confirmButton;
	List<TingLanguageLevel> languageLevels;

	/**
	 * Holds indexes into languageLevels, not level ids. Being a HashSet, its iteration order need
	 * not follow the list order.
	 */
	HashSet<Integer> selectedPositions = new HashSet<Integer>();
	BaseAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.dialog_lang_level, container, false);
		 // Saves the names of rows already selected, each followed by a comma, for example "A,B,".
		 // With nothing selected, an empty string is saved.
		 StringBuilder sb=new StringBuilder();
        for (Integer i : selectedPositions) {
	             sb.append(languageLevels.get(i).name).append(",");
        }
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(
                "key_lan_tags", sb.toString()).commit();
		listView = (ListView) root.findViewById(R.id.lan_listview);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The tag is the holder that getView attached when it inflated the row.
				LangLevelHolder holder = (LangLevelHolder) view.getTag();
				toggleSelection(holder, pos);
				// Returning true marks the long press as handled, so no click follows to toggle
				// the row straight back.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				LangLevelHolder holder = (LangLevelHolder) view.getTag();
				toggleSelection(holder, pos);
			}
		});
		
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return languageLevels == null ? 0 : languageLevels.size();
			}

			@Override
			public Object getItem(int pos) {
				// Returns the position itself rather than the level object.
				return pos;
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// A non-null convertView is a recycled row that already carries its holder tag.
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.fragment_language_level_item, parent, false);

					LangLevelHolder holder = new LangLevelHolder();
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.subtitle = (TextView) view
							.findViewById(R.id.subtitle);
					holder.headImage = (ImageView) view
							.findViewById(R.id.head_image);
                    holder.selectView = view.findViewById(R.id.select);
					view.setTag(holder);
					holder.headImage.setTag(holder);
				}
				LangLevelHolder holder = (LangLevelHolder) view.getTag();
				TingLanguageLevel level = languageLevels.get(position);
				holder.title.setText(level.name);

                Picasso.with(getActivity())
                        .load(level.thumb_url)
                        .placeholder(R.drawable.placeholder).into(holder.headImage);
				holder.subtitle.setText(level.description);
				// Recycled rows keep the previous row's highlight, so the selected state must be
				// set on every bind.
				holder.setSelected(selectedPositions.contains(position));
				return view;
			}
		};
		listView.setAdapter(adapter);
        confirmButton=root.findViewById(R.id.lang_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });

		return root;
	}

	/**
	 * pos is boxed to Integer, so contains and remove match the values stored by add.
	 */
	private void toggleSelection(LangLevelHolder holder, int pos) {
		if (selectedPositions.contains(pos)) {

			selectedPositions.remove(pos);
			holder.setSelected(false);
		} else {
			selectedPositions.add(pos);
			holder.setSelected(true);
		}
	}

	/**
	 * prepareSelection runs before the ids are built and saved. With ids 3 and 7 selected, the
	 * mapper produces "[3,7]", in the set's iteration order. With no selection, "[]" is used
	 * without calling the mapper.
	 */
	public void submitSelection() {
        ((LanguageLevelActivity) getActivity()).prepareSelection();
		final StringBuilder sb=new StringBuilder();
		try {
			String selection;
			if (selectedPositions.size() == 0) {
				selection = "[]";
			} else {
				List<Object> ids = new ArrayList<Object>();
				for (Integer i : selectedPositions) {
					ids.add(languageLevels.get(i).id);
					// sb is final because the callback below reads it later to store the names.
					sb.append(languageLevels.get(i).name).append(",");
				}

				selection = BackgroundTasks.getInstance().objectMapper.writeValueAsString(ids);
			}
			BackgroundTasks.getInstance().saveTags(selection, getActivity(),
					new ResultCallback<String>() {

						@Override
						public void onResult(boolean isSuccess,
								String returnString) {
							// The callback can arrive after the fragment has been detached, when
							// getActivity returns null. It acts the same way whatever isSuccess
							// is.
							if (getActivity() != null) {
								PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(
									"key_lan_tags", sb.toString()).commit();
								LanguageLevelActivity activity = (LanguageLevelActivity) getActivity();
								activity.finishSelection();
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}

						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Adds every enabled index to selectedPositions, so rows start out selected. Positions already
	 * in the set are kept.
	 */
	public void setLanguageLevels(List<TingLanguageLevel> languageLevels) {
		this.languageLevels = languageLevels;
		StringBuilder sb=new StringBuilder();
		for (int i = 0; i < this.languageLevels.size(); i++) {
			if (this.languageLevels.get(i).enabled) {
				this.selectedPositions.add(i);
				sb.append(this.languageLevels.get(i).description).append(",");
			}
		}
		// The adapter is null until onCreateView runs. Its getView reads the new list when the
		// ListView is next drawn.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void showInContainer(FragmentManager fm, int containerId) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(containerId, this);
		// The back stack entry lets the back key remove the fragment again.
		ft.addToBackStack(null).commit();
	}

}
