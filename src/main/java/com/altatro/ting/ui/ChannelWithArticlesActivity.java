/*
 * Shows channel article fragments in a ViewPager, with the EXTRA_ACTION mode choosing both the
 * action bar and the pages. In MODE_TABS the action bar holds a two-segment custom view over two
 * pages: a MODE_TABS fragment and a MODE_OTHER fragment. Segment clicks move the pager, and page
 * changes move the segment selection, so the two stay in step. Any other mode builds a single page
 * for that mode.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.altatro.ting.R;
import com.altatro.ting.data.ContentManager;
import com.altatro.ting.ui.fragment.ChannelWithArticlesFragment;

public class ChannelWithArticlesActivity extends BaseActivity {

    /**
     * Holds one of the MODE_ values; both setupActionBar and initViewPager read it, with MODE_TABS
     * as the default.
     */
    public final static String EXTRA_ACTION = "action";

    public final static int MODE_TABS = 0;

    public final static int MODE_SINGLE = 1;
    public final static int MODE_OTHER = 2;

    SegmentController segmentController;
    ViewPager viewPager;
    Fragment[] pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readerliked);
        setupActionBar();
        // Runs before initViewPager creates the fragments.
        ContentManager.init(getContentResolver());
        initViewPager();
    }

    @Override
    public void setupActionBar() {
        // Only MODE_SINGLE gets the base action bar. Tabs and other modes clear the title and show
        // the segment layout as a custom view.
        if (getIntent().getIntExtra(EXTRA_ACTION, MODE_TABS) == MODE_SINGLE) {
            super.setupActionBar();
        } else {
            super.setActionBarTitle("");
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.layout_segment);
        }
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.channelwitharticle_viewpager);
        int mode = getIntent().getIntExtra(EXTRA_ACTION, MODE_TABS);
        if (mode == MODE_TABS) {
            // Exists only in tabs mode; the click listeners below and the page listener keep
            // segment and page indices matched, 0 to 0 and 1 to 1.
            segmentController = new SegmentController(this, R.layout.layout_segment);
            segmentController.setOnFirstClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    segmentController.setSelection(0);
                    viewPager.setCurrentItem(0);
                }
            });
            segmentController.setOnSecondClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    segmentController.setSelection(1);
                    viewPager.setCurrentItem(1);
                }
            });

            pages = new Fragment[2];
            // Index 1 is filled only in tabs mode; index 0 is filled below for every mode.
            pages[1] = ChannelWithArticlesFragment.newInstance(MODE_OTHER);
            viewPager.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    segmentController.setSelection(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            pages = new Fragment[1];
        }
        pages[0] = ChannelWithArticlesFragment.newInstance(mode);
        // Returns the prebuilt fragments, so the count is 2 in tabs mode and 1 otherwise.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // The mode doubles as the start page: MODE_TABS (0) opens the first page. MODE_SINGLE (1)
        // or MODE_OTHER (2) have only one page, so the pager clamps the index to 0.
        viewPager.setCurrentItem(mode);
    }

    /**
     * action should be one of the MODE_ constants, since it picks both the action bar style and the
     * pages.
     */
    public static void launch(Context context, int action, String title) {
        Intent intent = new Intent(context, ChannelWithArticlesActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
