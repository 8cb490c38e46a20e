/*
 * Shows the study-word screen with an overflow menu whose one entry syncs the word library. Users
 * who are not logged in get a toast and are sent to LoginActivity. Otherwise a progress dialog is
 * shown and DictSyncManager runs the sync, reporting back through a callback that closes the
 * dialog and shows any error.
 */
package com.altatro.ting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.altatro.dict.DictSyncManager;
import com.altatro.dict.util.SyncCallback;
import com.altatro.ting.R;
import com.altatro.ting.util.AccountUtils;

public class StudyListActivity extends BaseActivity{
    
    private final static int MENU_SYNC_WORD_LIB = 10;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        setContentView(R.layout.studyword_activity);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An empty-titled submenu with the overflow icon, always in the action bar, acts as the
        // overflow button that holds the sync entry.
        SubMenu overflowMenu = menu.addSubMenu("");
        MenuItem overflowItem = overflowMenu.getItem();
        overflowItem.setIcon(R.drawable.actionbar_icon_overflow);

        overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        overflowMenu.addSubMenu(0, MENU_SYNC_WORD_LIB,1, R.string.setting_sync_word_lib);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==MENU_SYNC_WORD_LIB){
            if(!AccountUtils.isLoggedIn()) {
                Toast.makeText(this, getString(R.string.toast_sync_lib_not_login), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this,LoginActivity.class));
                // After starting the login screen the method returns, so no sync is started.
                return super.onOptionsItemSelected(item);
            }
            else {
                // The dialog created by showProgressDialog is given the sync message before the
                // sync begins.
                showProgressDialog();
                progressDialog.setMessage(getString(R.string.progress_sync_word_lib));
            }
            
            try {
                DictSyncManager.getInstance().syncWordLib(new SyncCallback() {
                    public void onResult(Integer status) {
                        dismissProgressDialog();
                        // Status 0 means success; any other value is passed to getString as a
                        // string resource id and shown as the error text.
                        if (status != 0) {
                            Toast.makeText(StudyListActivity.this, getString(status),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                
                });
            }
            catch (Exception e) {
                // An exception thrown while starting the sync is only printed.
                e.printStackTrace();
            }  
        }
        
        return super.onOptionsItemSelected(item);
    }

}
