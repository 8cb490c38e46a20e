/*
 * Builds one banner page fragment per entry of articles, passing each page its image address,
 * title, type and index as arguments and itself as the tap listener. A tap comes back as that
 * index and is looked up in the same list to open the article.
 */
package com.altatro.ting.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.util.Navigator;
import com.altatro.ting.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: one FeatureViewPagerFragment per recommended article; a tap on a page opens its
 * article in the reader, which plays it.
 */
public class FeaturePagerAdapter extends FragmentStatePagerAdapter implements FeatureClickListener {
    /**
     * Held for its activity, which is fetched only when a page is tapped.
     */
    final TingFeatureFragment owner;
    public List<TingArticleModel> articles = new ArrayList<TingArticleModel>();

    public FeaturePagerAdapter(TingFeatureFragment owner, FragmentManager manager) {
        super(manager);
        this.owner = owner;
    }

    @Override
    public Fragment getItem(int position) {
        TingArticleModel article = articles.get(position);
        Bundle args = new Bundle();
        // A missing image address stays null instead of going through UrlUtils.format.
        args.putString(FeatureViewPagerFragment.KEY_URL, article.image_url_origin == null ? null : UrlUtils.format(article.image_url_origin));
        args.putInt(FeatureViewPagerFragment.KEY_POSITION, position);
        args.putString(FeatureViewPagerFragment.KEY_TITLE, article.title);
        args.putInt(FeatureViewPagerFragment.KEY_TYPE, article.item_type);
        FeatureViewPagerFragment page = new FeatureViewPagerFragment();
        page.setArguments(args);
        // Set on the page object itself, not carried in its arguments.
        page.setClickListener(this);
        return page;
    }

    @Override
    public void onFeatureClicked(int position) {
        // The index is read against the list as it is now, so the list must still reach the tapped
        // page's index.
        Navigator.openArticle(owner.getActivity(), articles.get(position));
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    /** Pages are rebuilt when the articles change. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
