/*
 * Lets the user edit and save a sentence with its explanation, started through launch with the
 * sentence, the explanation and a meta string. loadIntent fills both edit fields and parses the
 * meta string to fill a source panel. A "ting" entry shows channel and article names with a
 * thumbnail, and a "dict" entry shows a dictionary lookup of its word. The save menu item calls
 * saveSentence, which stores the edited text through DictSyncManager and then closes the screen.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;
import com.altatro.dict.DBIndex;
import com.altatro.dict.DictLanguageHelper;
import com.altatro.dict.DictLookup;
import com.altatro.dict.DictQueryListener;
import com.altatro.dict.DictSyncManager;
import com.altatro.ting.R;
import com.altatro.ting.data.MetaParser;
import com.altatro.ting.util.Navigator;

import java.util.HashMap;

public class AddToFavSentenceActivity extends BaseActivity {

    public static final String EXTRA_EDIT = "sent_edit";
    public static final String EXTRA_WORD = "sent_word";
    public static final String EXTRA_EXPLAIN = "sent_explain";
    public static final String EXTRA_META = "sent_meta";

    /**
     * @param meta
     *            string from {@link MetaParser}
     */
    public static void launch(Activity context, String word, String explain, String meta) {
        // The edit flag is true only when the caller is a StudyListActivity. Any exception while
        // building or starting the intent is printed and swallowed, so the caller carries on.
        try {
            Intent intent = new Intent(context, AddToFavSentenceActivity.class)
                    .putExtra(EXTRA_WORD, word)
                    .putExtra(EXTRA_EDIT, context instanceof StudyListActivity)
                    .putExtra(EXTRA_EXPLAIN, explain).putExtra(EXTRA_META, meta);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String word;
    private String meta;
    private EditText contentEdit;
    private EditText explainEdit;
    /**
     * Set from EXTRA_EDIT; it only decides whether tapping a "ting" source panel opens its
     * article.
     */
    private boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dict_addsentence_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getString(R.string.add_to_sentence));
        getSupportActionBar().setHomeButtonEnabled(true);
        loadIntent();
    }

    private void loadIntent() {
        try {
            word = getIntent().getStringExtra(EXTRA_WORD);
            // A missing or empty word closes the screen at once and leaves the edit fields unset,
            // so saveSentence can rely on word being non-empty.
            if (TextUtils.isEmpty(word)) {
                finish();
                return;
            }
            editable = getIntent().getBooleanExtra(EXTRA_EDIT, false);
            String explain = getIntent().getStringExtra(EXTRA_EXPLAIN);
            meta = getIntent().getStringExtra(EXTRA_META);
            contentEdit = (EditText) findViewById(R.id.sent_content_edit);
            explainEdit = (EditText) findViewById(R.id.sent_explain_edit);
            contentEdit.setText(word);
            explainEdit.setText(explain);

            // A null map skips every branch below, so the source panel stays hidden.
            HashMap<String, Object> metaMap = MetaParser.parse(meta);
            boolean showMeta = false;
            View metaLay = findViewById(R.id.add_to_sentence_meta_lay);
            if (metaMap != null) {
                // Keys are tried in the order ting, dict, daily, and only the first match is used;
                // only the ting and dict branches make the panel visible.
                if (metaMap.containsKey("ting")) {
                    showMeta = true;
                    final HashMap<String, Object> tingMap = (HashMap<String, Object>) metaMap
                            .get("ting");
                    TextView label = (TextView) findViewById(R.id.sent_meta_desc);
                    // The label is two lines, the channel name and then the article name.
                    String labelText = String.format("%s\n%s", tingMap.get("channel_name"),
                            tingMap.get("article_name"));
                    label.setText(labelText);
                    String thumbnailUrl = String.valueOf(tingMap.get("thumbnail_url"));
                    ImageView thumbView = (ImageView) findViewById(R.id.sent_meta_image);
                    Picasso.with(this).load(thumbnailUrl).into(thumbView);
                    if (editable) {
                        metaLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Navigator.openArticle(AddToFavSentenceActivity.this,
                                        String.valueOf(tingMap.get("article_id")),
                                        String.valueOf(tingMap.get("channel_id")),
                                        String.valueOf(tingMap.get("timestamp")),
                                        false
                                        );
                            }
                        });
                    }
                } else if (metaMap.containsKey("dict")) {
                    showMeta = true;
                    final HashMap<String, Object> dictMap = (HashMap<String, Object>) metaMap
                            .get("dict");
                    final TextView label = (TextView) findViewById(R.id.sent_meta_desc);
                    final String dictWord = String.valueOf(dictMap.get("word"));
                    DBIndex item = new DBIndex();
                    item.word = dictWord;
                    // This placeholder stays until the asynchronous lookup's onResult replaces it
                    // with the word and its description. An empty description becomes blank
                    // spaces, so the label still has a second line.
                    label.setText(R.string.reader_trans_query_local);
                    DictLookup.lookup(this, dictWord, false, true, new DictQueryListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(boolean success, DBIndex item, String desc) {
                            String labelText = String.format("%s \n %s", dictWord,
                                    TextUtils.isEmpty(desc) ? "  " : desc);
                            label.setText(labelText);
                        }
                    });
                    ((ImageView) findViewById(R.id.sent_meta_image))
                            .setBackgroundResource(R.drawable.dict_icon);
                    // Unlike the ting panel, the dict panel is clickable whether or not the screen
                    // is in edit mode.
                    metaLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DictLanguageHelper.openLanguage(dictWord, R.string.LANGUAGE,
                                    AddToFavSentenceActivity.this);
                        }
                    });
                } else if (metaMap.containsKey("daily")) {

                }
            }
            if (showMeta) {
                metaLay.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveSentence() {
        try {
            String content = contentEdit.getText().toString();
            // Empty content saves nothing and just closes the screen.
            if (TextUtils.isEmpty(content)) {
                finish();
                return;
            }
            // A changed text acts as a rename: the entry under the original word is deleted before
            // the new text is saved. For example, word "hello world" edited to "Hello world"
            // deletes "hello world" and then saves "Hello world".
            if (word.length() > 0 && !content.equals(word)) {
                DictSyncManager.deleteWord(word);
            }
            String explain = explainEdit.getText().toString();
            DictSyncManager.saveWord(content, explain, meta);
            Toast.makeText(this, getString(R.string.add_to_sentence_save_success),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when saving threw, so the screen always closes after a save attempt.
        finish();
    }

    /**
     * Because this field is final with a constant initializer, it counts as a constant and can
     * serve as a case label in onOptionsItemSelected.
     */
    public final int menuSaveId = 100;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, menuSaveId, 0, R.string.add_to_sentence_save)
                .setIcon(R.drawable.study_category_icon_set)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After saving, the switch breaks and falls through to super. Home is handled as a back
        // press and returns true directly.
        switch (item.getItemId()) {
        case menuSaveId:
            saveSentence();
            break;
        case android.R.id.home:
            this.onBackPressed();
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
