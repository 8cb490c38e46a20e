/*
 * Edits the note of one article. start launches the editor for a result, passing the article's
 * uuid and any current note as extras. onCreate puts that note into the text field, and choosing
 * any menu item returns the edited text under "note" with RESULT_OK.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.io.model.TingArticleModel;

public class NoteEditorActivity extends BaseActivity {

    /**
     * Callers compare this code in onActivityResult to recognise the editor's reply.
     */
    public static int requestCode = 1009;

    public static void start(Activity activity, TingArticleModel articleModel) {
        Intent intent = new Intent(activity, NoteEditorActivity.class);
        // With a null article no extras are sent, so the editor opens empty.
        if (articleModel != null) {
            intent.putExtra("articleId", articleModel.uuid);
            if (articleModel.note != null)
                intent.putExtra("note", articleModel.note.note);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_editor_activity);
        setActionBarTitle(getString(R.string.read_note_editor));
        editText = (EditText)findViewById(R.id.editText);
        note = getIntent().getStringExtra("note");
        articleId = getIntent().getStringExtra("articleId");
        editText.setText(note);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps the save item in the action bar.
        menu.add(R.string.read_note_editor_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    private String articleId;

    private EditText editText;

    private String note;

    /**
     * Every selected item saves, the home button included, because the item is not checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String note = editText.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("note", note);
        setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back sets no result, so the caller receives RESULT_CANCELED and the edit is dropped.
        super.onBackPressed();
    }

}
