/*
 * Shows the titles of every article with a positive last_open_time, the most recently opened
 * first. A tap hands that article to Navigator.openArticle. The list is read once in onCreate into
 * two parallel lists, the models and their titles, so a row's position indexes straight into the
 * models.
 */
package com.altatro.ting.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altatro.ting.R;
import com.altatro.ting.data.TingProvider;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The play history: the articles the user opened, the last first; a tap plays one again.
 */
public class ReaderHistoryActivity extends BaseActivity {
    final List<TingArticleModel> articles = new ArrayList<TingArticleModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list view is built in code and used as the whole content, with no layout file
        // involved.
        ListView list = new ListView(this);
        setContentView(list);
        setupActivity();
        setActionBarTitle(getString(R.string.reader_history));
        List<String> titles = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(TingProvider.ARTICLES, TingArticleModel.PROJECTION,
                "last_open_time > 0", null, "last_open_time DESC");
        try {
            while (cursor.moveToNext()) {
                TingArticleModel article = new TingArticleModel(cursor);
                articles.add(article);
                titles.add(article.title);
            }
        } finally {
            // Closing in finally frees the cursor even if a row fails to convert.
            cursor.close();
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the articles list and the title adapter were filled in the same
                // order.
                Navigator.openArticle(ReaderHistoryActivity.this, articles.get(position));
            }
        });
    }
}
