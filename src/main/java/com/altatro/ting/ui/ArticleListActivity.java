package com.altatro.ting.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.ArticleListFragment;

/**
 * A channel's articles (ArticleListFragment) under a filter field. Its option items 2, 3 and 4
 * (refresh, download a selection, delete a selection) are handled by the fragment.
 */
public class ArticleListActivity extends BaseActivity {
    EditText filterView;
    ArticleListFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        setContentView(R.layout.activity_article_list);
        fragment = (ArticleListFragment) getSupportFragmentManager().findFragmentById(R.id.article_list_fragment);
        filterView = (EditText) findViewById(R.id.filter_edit);
        filterView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fragment.filterText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void resetFilter() {
        if (filterView.length() > 0) filterView.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 2, 0, R.string.menu_refresh);
        menu.add(0, 3, 0, R.string.menu_download_selection);
        menu.add(0, 4, 0, R.string.menu_delete_selection);
        return true;
    }
}
