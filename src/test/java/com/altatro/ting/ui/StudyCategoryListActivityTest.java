/*
 * Drives the study-category screen in management mode through its options menu and dialogs,
 * checking the categories held by DictSyncManager and the rows the list adapter renders. A dynamic
 * proxy supplies the menu item, and addCategory opens the name dialog, fills it and confirms. The
 * test then picks a default through the dialog fragment and saves a word, which must land in that
 * default category and show in its row label.
 */
package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.altatro.dict.DictSyncManager;
import com.altatro.ting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyCategoryListActivityTest {
    /**
     * Only getItemId answers, with the given id; every other method returns null, so a handler
     * that calls one returning a primitive would throw on unboxing.
     */
    private static MenuItem menuItem(final int id) {
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id : null);
    }

    private static void addCategory(StudyCategoryListActivity activity, String name) {
        activity.onOptionsItemSelected(menuItem(100));
        // The dialog is taken as the latest one shown, so this relies on the add action opening
        // one dialog per call.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the positive button posted, so the category is stored
        // before the next call or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesAreAddedAndOneMadeTheDefault() {
        StudyCategoryListActivity activity = Robolectric.buildActivity(StudyCategoryListActivity.class,
                new Intent().putExtra("isMng", "mng")).setup().get();
        addCategory(activity, "Travel");
        // An empty name is not rejected: the category is stored under the cus_category_unknown
        // string, as the second assertion below shows.
        addCategory(activity, "");
        assertEquals("Travel", DictSyncManager.getCategories().get(0).name);
        assertEquals(activity.getString(R.string.cus_category_unknown), DictSyncManager.getCategories().get(1).name);
        assertEquals(2, activity.categoryList.getAdapter().getCount());

        activity.onOptionsItemSelected(menuItem(105));
        shadowOf(Looper.getMainLooper()).idle();
        StudyCategorySetDefaultDialogFragment picker = (StudyCategorySetDefaultDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("");
        ListView choices = (ListView) picker.getView().findViewById(R.id.list_category);
        choices.getAdapter().getView(0, null, choices).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DictSyncManager.getCategories().get(0).isDefault);
        // The word is saved with a null third argument and still lands in Travel, now the default,
        // so its count rises from 0 to 1 and its row reads "Travel (1)" plus the default mark.
        DictSyncManager.saveWord("harbour", "a port", null);
        assertEquals(1, DictSyncManager.getCategories().get(0).count());
        TextView row = (TextView) activity.categoryList.getAdapter().getView(0, null, activity.categoryList);
        assertEquals("Travel (1)" + activity.getString(R.string.cus_category_default_mark), row.getText().toString());
    }
}
