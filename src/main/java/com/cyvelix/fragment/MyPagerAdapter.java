/*
 * Serves the prebuilt emoji pages to a ViewPager and keeps the fragment's page dots in step with
 * the current page. The constructor installs the adapter as both adapter and page-change listener
 * and marks the first dot, so creating it is enough. It shares the fragment's gridViews list.
 * instantiateItem adds the view at a position to the pager and returns that view as its key, which
 * isViewFromObject compares by identity.
 */
package com.cyvelix.fragment;

import android.view.View;

import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private List<View> gridViews;
    final EmojiFragment emojiFragment;

    public MyPagerAdapter(EmojiFragment emojiFragment, List<View> gridViews, ViewPager viewPager) {
        this.emojiFragment = emojiFragment;
        this.gridViews = gridViews;
        viewPager.setAdapter(this);
        // The page is set before the listener is attached, so onPageSelected does not fire for
        // page 0. The first dot is therefore lit by hand below.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);

        emojiFragment.resetPageDots();
        emojiFragment.pageDot1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    /**
     * The view is removed by position from the list. It is the same view that instantiateItem
     * returned for that position.
     */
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All dots are cleared, then one is lit. For example, swiping to position 2 lights
        // pageDot3; a position past 4 leaves every dot unselected.
        emojiFragment.resetPageDots();
        switch (position) {
            case 0:
                emojiFragment.pageDot1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
            case 1:
                emojiFragment.pageDot2.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
            case 2:
                emojiFragment.pageDot3.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
            case 3:
                emojiFragment.pageDot4.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
            case 4:
                emojiFragment.pageDot5.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
