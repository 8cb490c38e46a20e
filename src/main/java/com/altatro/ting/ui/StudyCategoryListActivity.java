/*
 * Shows the study categories in a list and lets the user create, rename and delete them, or make
 * one the default, then hands a CustomizeListItem back to the caller. The caller passes that item
 * under "CustomizeListItem" and may pass a non-empty "isMng" string to switch to manage mode,
 * which hides the delete button and the add-to-default context entry. Each change goes through
 * JniApi on ptr_Customize(), and the adapter is then told to redraw. Back and up return RESULT_OK
 * with the item, while confirming the erase returns RESULT_CANCELED with a reloaded item.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.dict.CategoryItem;
import com.altatro.dict.CustomizeListItem;
import com.altatro.dict.DictSyncManager;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;

public class StudyCategoryListActivity extends BaseActivity implements
		View.OnCreateContextMenuListener {
	ListView categoryList;
	private final static int MENU_NEW_CATEGORY = 100;
	private final static int MENU_DELETE = 101;
	private final static int MENU_EDIT = 102;
	private final static int MENU_ADD_DEFAULT = 103;
	private final static int MENU_SET_DEFAULT = 105;
	/**
	 * Item received from the caller, sent back on every exit; confirmErase replaces it with a copy
	 * reloaded after the erase.
	 */
	CustomizeListItem customizeItem;
	/**
	 * True when the "isMng" extra is a non-empty string; a missing extra or "" means word mode.
	 */
	boolean isManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dict_study_category_view);
		customizeItem = (CustomizeListItem) getIntent().getParcelableExtra(
				"CustomizeListItem");
		categoryList = (ListView) findViewById(R.id.list_category);
		// Long-pressing a row builds the menu in this activity's onCreateContextMenu, and the
		// choice arrives in onContextItemSelected.
		categoryList.setOnCreateContextMenuListener(this);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setHomeButtonEnabled(true);
		categoryList.setAdapter(new CategoryListAdapter(this, this));
		Button btnDelete = (Button) findViewById(R.id.button_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmErase();
			}
		});
		isManage = !TextUtils.isEmpty(getIntent().getStringExtra("isMng"));

		// The delete button, which erases the passed word's study rate through confirmErase, is
		// only shown in word mode.
		btnDelete.setVisibility(isManage ? View.GONE : View.VISIBLE);
		if (isManage) {
			getSupportActionBar().setTitle(getString(R.string.study_category_mng));
		} else {
			
			getSupportActionBar().setTitle(getString(R.string.study_category_word));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_NEW_CATEGORY, 0,
				R.string.cus_category_newcategory)
				.setIcon(R.drawable.study_category_icon_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
						| MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, MENU_SET_DEFAULT, 0,
				getString(R.string.study_category_setdefault))
				.setIcon(R.drawable.study_category_icon_set)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
						| MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == MENU_NEW_CATEGORY) {
			// A null item makes showEditDialog create a new category.
			showEditDialog(null);
		} else if (item.getItemId() == MENU_SET_DEFAULT) {

			StudyCategorySetDefaultDialogFragment dialog = StudyCategorySetDefaultDialogFragment
					.newInstance();
			// When the dialog reports a changed default, the list is redrawn and the options menu
			// rebuilt so both show the new state.
			dialog.setListener(new CategoryChangeListener() {
				public void onChanged(long id) {
					((BaseAdapter) categoryList.getAdapter())
							.notifyDataSetChanged();
					invalidateOptionsMenu();
				}
			});
			dialog.show(getSupportFragmentManager(), "");
		} else if (item.getItemId() == android.R.id.home) {
			// Up navigation goes through onBackPressed so the result is still set before
			// finishing.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// If the menu already holds visible items, nothing is added, so the entries are never
		// listed twice.
		if (menu.hasVisibleItems())
			return;

		menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
		menu.add(0, MENU_EDIT, 0, R.string.menu_edit);
		// The add-to-default entry exists only in word mode, matching the hidden delete button in
		// manage mode.
		if(!isManage)
			menu.add(0, MENU_ADD_DEFAULT, 0,
					R.string.cus_category_default_add);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Runs only after the user confirms: it erases the study rate for customizeItem.idx, reloads
	 * the item by word and RecordType, and finishes.
	 */
	final void confirmErase() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.cus_category_alert_remove)
		.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				})
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

						JniApi.eraseStudyRate(JniApi.ptr_Customize(),
								customizeItem.idx);
						// Reloading means the caller receives the item as it is after the erase,
						// not the copy it passed in.
						customizeItem = DictSyncManager
								.getCustomizeListItem(customizeItem.idx.word,
										customizeItem.idx.RecordType);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("CustomizeListItem",
								customizeItem);
						returnIntent.putExtra("tag",
								"PICK_STUDY_CATEGORY_REQUEST");
						// RESULT_CANCELED here, unlike RESULT_OK in onBackPressed, lets the caller
						// tell an erase from a normal exit, since both carry the same extras.
						setResult(Activity.RESULT_CANCELED,
								returnIntent);
						finish();
					}
				}).show();

	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int itemId = item.getItemId();
		// The row under the long-press is found from the menu info's position and read as a
		// CategoryItem.
		final CategoryItem oldItem = (CategoryItem) categoryList
				.getItemAtPosition(info.position);
		if (itemId == MENU_DELETE) {
			new AlertDialog.Builder(this)
					.setTitle(
							getString(R.string.cus_category_alert_remove1)
									+ oldItem.name + "\"")
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The returned flag only chooses which toast is shown; the
									// list is redrawn either way.
									boolean removed = JniApi
											.removeStudyCategoryItem(
													JniApi.ptr_Customize(),
													oldItem.id);
									if (removed) {
										Toast.makeText(
												StudyCategoryListActivity.this,
												getString(R.string.cus_category_remove_ok)
														+ oldItem.name + "\"",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												StudyCategoryListActivity.this,
												getString(R.string.cus_category_remove_failed),
												Toast.LENGTH_SHORT).show();
									}
									((BaseAdapter) categoryList.getAdapter())
											.notifyDataSetChanged(); // 更新下显示列表
								}
							}).show();
		} else if (itemId == MENU_ADD_DEFAULT) {
			// 把该标签设为默认标签.
			JniApi.makeStudyCategoryItemDefault(JniApi.ptr_Customize(),
					oldItem.id);
			((BaseAdapter) categoryList.getAdapter()).notifyDataSetChanged(); // 更新下显示列表
			Toast.makeText(
					this,
					getString(R.string.cus_category_add_ok) + oldItem.name
							+ "\" 中", Toast.LENGTH_LONG).show();

		} else if (itemId == MENU_EDIT) {
			// The existing item is passed, so showEditDialog overwrites its name field in place.
			showEditDialog(oldItem);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Returns the current item, which is unchanged unless an erase reloaded it, with the same
		// tag the erase path uses.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("CustomizeListItem", customizeItem);
		returnIntent.putExtra("tag", "PICK_STUDY_CATEGORY_REQUEST");
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Both new and edited categories are saved through addStudyCategoryItem when OK is pressed;
	 * cancel and dismiss only rebuild the options menu.
	 */
	private void showEditDialog(CategoryItem editedItem) {
		final EditText edit = new EditText(this);
		if (editedItem == null) {
			editedItem = new CategoryItem();

			edit.setText(R.string.cus_category_unknown);
			edit.selectAll();
		} else {
			edit.setText(editedItem.name);
		}

		// editedItem is reassigned above, so this final copy is what the OK listener captures.
		final CategoryItem savedItem = editedItem;

		// Selecting all lets the first keystroke replace the shown name.
		edit.selectAll();
		final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.cus_category_edit).setView(edit);

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						invalidateOptionsMenu();
					}
				}).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						savedItem.name = edit.getText().toString();
						// Only a truly empty field gets the default name; a field of spaces is
						// saved as typed.
						if (savedItem.name.length() == 0) {

							savedItem.name = getString(R.string.cus_category_unknown);
						}

						JniApi.addStudyCategoryItem(JniApi.ptr_Customize(),
								savedItem);

						((BaseAdapter) categoryList.getAdapter())
								.notifyDataSetChanged();
						invalidateOptionsMenu();
					}
				});
		// Builder.setOnDismissListener is only available from API 17, so older devices attach the
		// same dismiss handling to the created dialog instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dismissed) {
					invalidateOptionsMenu();
				}
			});
			// The shown dialog is kept so the focus listener can reach its window.
			final AlertDialog shownDialog = builder.show();
			edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Forcing the soft keyboard visible when the field gains focus means the
						// name can be typed at once.
						shownDialog.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		} else {
			// Pre-API-17 path: create first, attach the dismiss listener, then show.
			final AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dismissed) {
					invalidateOptionsMenu();
				}
			});
			dialog.show();
			edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}

	}

}
