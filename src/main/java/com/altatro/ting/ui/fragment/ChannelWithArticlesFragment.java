/*
 * Lists either opened articles or subscribed channels, chosen by the mode that newInstance stores
 * in its arguments. Each resume rebuilds the adapter from ContentManager, and a tap opens the
 * article or channel through Navigator.
 */
package com.altatro.ting.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altatro.ting.data.ContentManager;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.ui.ChannelWithArticlesActivity;
import com.altatro.ting.ui.adapter.ArticleListAdapter;
import com.altatro.ting.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of ChannelWithArticlesActivity: the subscribed channels, or in MODE_OTHER the articles
 * opened before.
 */
public class ChannelWithArticlesFragment extends ListFragment {
    /**
     * Kept because the channel adapter holds only titles, so a tap maps the same position back to
     * its channel.
     */
    List<TingChannelModel> channels;

    public static ChannelWithArticlesFragment newInstance(int mode) {
        ChannelWithArticlesFragment fragment = new ChannelWithArticlesFragment();
        Bundle args = new Bundle();
        args.putInt(ChannelWithArticlesActivity.EXTRA_ACTION, mode);
        fragment.setArguments(args);
        return fragment;
    }

    boolean showsArticles() {
        // Any mode other than MODE_OTHER shows channels.
        return getArguments().getInt(ChannelWithArticlesActivity.EXTRA_ACTION) == ChannelWithArticlesActivity.MODE_OTHER;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up articles opened or channels subscribed while another
        // screen was in front.
        if (showsArticles()) {
            // false: this is not the download list, so paused downloads are not labelled failed.
            ArticleListAdapter adapter = new ArticleListAdapter(getActivity(), false);
            adapter.setArticles(ContentManager.getOpenedArticles());
            setListAdapter(adapter);
        } else {
            channels = ContentManager.getSubscribedChannels();
            List<String> titles = new ArrayList<String>();
            for (TingChannelModel channel : channels) titles.add(channel.title);
            setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // ArticleListAdapter.getItem returns the shown article at that position.
        if (showsArticles()) Navigator.openArticle(getActivity(), (TingArticleModel) list.getAdapter().getItem(position));
        else Navigator.openChannel(getActivity(), channels.get(position));
    }
}
