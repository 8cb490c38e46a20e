package com.cyvelix.fragment;

import android.view.View;

import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Serves the fixed page views built by EmojiFragment and listens to page changes to move the
 * indicator dot.
 */
class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private List<View> gridViews;
    final EmojiFragment emojiFragment;

    public MyPagerAdapter(EmojiFragment kf5EmojiFragment, List<View> gridViews, ViewPager viewPager) {
        this.emojiFragment = kf5EmojiFragment;
        this.gridViews = gridViews;
        viewPager.setAdapter(this);
        viewPager.setCurrentItem(0);
        // The listener is registered after setCurrentItem(0), so no callback marks page 0. The
        // first dot is set directly below.
        viewPager.setOnPageChangeListener(this);

        kf5EmojiFragment.setTipPoint();
        kf5EmojiFragment.emojiImg1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page view is its own key, because instantiateItem returns the view it adds.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(gridViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(gridViews.get(position));
        return gridViews.get(position);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        emojiFragment.setTipPoint();
        // Positions 0–4 map to dots 1–5. Any other position leaves every dot unselected.
        switch (arg0) {
            case 0:
                emojiFragment.emojiImg1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
            case 1:
                emojiFragment.emojiImg2.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
            case 2:
                emojiFragment.emojiImg3.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
            case 3:
                emojiFragment.emojiImg4.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
            case 4:
                emojiFragment.emojiImg5.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
