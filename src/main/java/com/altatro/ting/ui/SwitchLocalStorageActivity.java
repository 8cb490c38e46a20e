/*
 * Lets the user choose which storage volume holds the app's data. It builds a list of candidate
 * paths with a label for each. The active path comes from DictConfig: the extra storage path if
 * set, otherwise the default path. Tapping a different entry asks for confirmation. On OK, a test
 * write must succeed before LocalStorage is pointed at the new location or reset to the primary
 * one. A reminder preference is then set and the adapter is notified.
 */
package com.altatro.ting.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.dict.DictConfig;
import com.altatro.dict.LocalStorage;
import com.altatro.dict.util.StorageUtils;
import com.altatro.ting.R;
import com.altatro.ting.util.Analytics;
import com.altatro.ting.util.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SwitchLocalStorageActivity extends BaseActivity {
    private ListView listView;

    /**
     * These two lists run in parallel: storageLabels.get(i) describes storagePaths.get(i), and a
     * list position indexes storagePaths directly.
     */
    List<String> storagePaths;
    List<String> storageLabels;

    StorageListAdapter storageAdapter;
    String currentPath;
    /**
     * Held in a field because the confirm dialog's button callbacks read it after onItemClick has
     * returned.
     */
    String selectedPath;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dict_switchlocalstoragepath_activity);

        setActionBarTitle(getString(R.string.localstorage_title));

        TextView textView = (TextView) findViewById(R.id.info);
        textView.setText(String.format(getString(R.string.storage_delete_info), getString(R.string.app_name)));

        if (VersionUtils.hasKitKat()) {
            // Entry 0 of getExternalFilesDirs is the primary volume. It is replaced by the primary
            // storage root, so the loop starts at 1 and skips null entries for volumes that are
            // unavailable. For example, [primary, null, sdcardDir] yields two paths.
            File[] pathList = getExternalFilesDirs(null);
            storagePaths = new ArrayList<String>();
            storagePaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            for (int i=1; i < pathList.length; i+=1) {
                if (pathList[i] != null) {
                    storagePaths.add(pathList[i].getAbsolutePath());
                }
            }
            // With only the primary volume listed, the delete-info text is hidden; before KitKat
            // it is always hidden.
            if (storagePaths.size() < 2) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else {
            storagePaths = StorageUtils.getStoragePaths();
            textView.setVisibility(View.INVISIBLE);
        }

        storageLabels = new ArrayList<String>();
        for (String path : storagePaths) {
            String label;
            // Only the path equal to the primary storage root gets the internal label; every other
            // path gets the external label followed by the path.
            if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                label = getString(R.string.storage_internal);
            } else {
                label = getString(R.string.storage_external) + " " + path;
            }
            storageLabels.add(label);
        }

        // A non-empty extra storage path takes precedence; a null or empty one falls back to
        // DictConfig.storagePath.
        currentPath = DictConfig.extraStoragePath;
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = DictConfig.storagePath;
        }

        listView = (ListView) findViewById(R.id.list);
        storageAdapter = new StorageListAdapter(this);
        listView.setAdapter(storageAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedPath = storagePaths.get(position);
                // Tapping the entry already in use opens no dialog.
                if (!selectedPath.equals(currentPath)) {
                    showMoveConfirmDialog();
                }
            }

        });
    }

    final void showMoveConfirmDialog() { 
        AlertDialog.Builder builder=new AlertDialog.Builder(this); 
        builder.setTitle(getString(R.string.dialog_move_tip));
        builder.setMessage(getString(R.string.dialog_move_msg))
               .setCancelable(false)
               .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        // Nothing changes if the test write fails: currentPath, LocalStorage and
                        // the preference all stay as they were.
                        if (!LocalStorage.tryWriteTempFile(selectedPath)) {
                            showWriteErrorDialog();

                        } else {
                            // Choosing the primary root clears the extra storage with null instead
                            // of storing its path, and only a non-primary choice is reported to
                            // Analytics.
                            if (selectedPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                LocalStorage.setExtraStorage(null);
                            } else {
                                LocalStorage.setExtraStorage(selectedPath);
                                Analytics.trackExtraStorage();
                            }
                            currentPath = selectedPath;

                            // Set to true after every successful switch, whichever location was
                            // chosen.
                            PreferenceManager.getDefaultSharedPreferences(SwitchLocalStorageActivity.this).edit().putBoolean("key_remind_data_path", true).commit();

                            storageAdapter.notifyDataSetChanged();
                        }
                    } 
                }) 
               .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int id) { 
                        storageAdapter.notifyDataSetChanged();
                        dialog.cancel(); 
                    } 
                });
        AlertDialog alert=builder.create(); 
        alert.show(); 
    }

    /**
     * Has only an OK button, and its null listener simply dismisses the dialog.
     */
    final void showWriteErrorDialog() { 
        AlertDialog.Builder builder=new AlertDialog.Builder(this); 
        builder.setTitle(getString(R.string.toast_move_error));
        builder.setMessage(getString(R.string.toast_move_write_error))
               .setPositiveButton(android.R.string.ok, null);
        AlertDialog alert=builder.create(); 
        alert.show(); 
    }
}
