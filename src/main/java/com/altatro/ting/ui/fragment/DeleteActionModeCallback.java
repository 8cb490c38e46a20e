/*
 * Runs the delete selection on an ArticleListFragment. Starting the mode clears the adapter's
 * selected ids. Ending it deletes the cache of each selected article that is shown, then resets
 * the fragment's mode fields and redraws the list. onPrepareActionMode and onActionItemClicked
 * only return false.
 */
package com.altatro.ting.ui.fragment;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.io.model.TingArticleModel;

/**
 * The selection for deleting downloads: closing the mode deletes the selected articles' caches.
 */
class DeleteActionModeCallback implements ActionMode.Callback {
    final ArticleListFragment fragment;

    DeleteActionModeCallback(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        fragment.adapter.selectedIds.clear();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false: the menu needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Walks the shown rows from last to first, deleting the cache of each selected article
        // whose offline_cache is non-zero.
        for (int i = fragment.adapter.getArticleCount() - 1; i >= 0; i--) {
            TingArticleModel article = fragment.adapter.getArticle(i);
            if (fragment.adapter.selectedIds.contains(article.uuid) && article.offline_cache != 0)
                AppConfig.deleteArticleCache(fragment.getActivity().getContentResolver(), article);
        }
        // Clearing before the redraw removes the selected-row backgrounds.
        fragment.adapter.selectedIds.clear();
        fragment.deleteMode = false;
        fragment.actionMode = null;
        fragment.adapter.notifyDataSetChanged();
    }
}
