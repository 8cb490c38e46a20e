package com.altatro.ting.ui.fragment;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;

/**
 * The selection for downloading: the title shows the count and opens the download list, an item
 * offers the whole channel. The fragment's close button commits the selection.
 */
class DownloadActionModeCallback implements ActionMode.Callback {
    static final int MENU_DOWNLOAD_CHANNEL = 1;
    final ArticleListFragment fragment;

    DownloadActionModeCallback(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        fragment.adapter.selectedIds.clear();
        fragment.actionModeTitle.setText(fragment.getString(R.string.actionmode_download_title));
        mode.setCustomView(fragment.actionModeView);
        menu.add(0, MENU_DOWNLOAD_CHANNEL, 0, R.string.menu_download_channel).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == MENU_DOWNLOAD_CHANNEL) {
            fragment.checkVipAndDownload();
            return true;
        }
        return false;
    }

    /** Leaving the mode other than by committing the selection (the whole-channel offer) brings the header back. */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.actionMode = null;
        if (!fragment.downloadMode) fragment.addHeaderView();
    }
}
