/*
 * Builds a five-page emoji keyboard inside a ViewPager. The emoji array comes from the fragment
 * arguments, or from People.DATA when there are none. It is cut into pages of 20 emojis, and a
 * shared delete key is appended to each page; the fifth page takes everything from index 80 on.
 * Taps on each grid go to an EmojiItemClickListener, which calls back through clickCallBack.
 * MyPagerAdapter is created last; it wires up the pager and keeps the five page dots in step,
 * calling resetPageDots before lighting one.
 */
package com.cyvelix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvavia.cyvelix.ZaldaRixActivity;
import com.zaldarix.emoji.BaseEmojiAdapter;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.emojicon.emoji.People;
import com.cyvelix.api.EmojiFragmentClickCallBack;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

public class EmojiFragment extends Fragment {
    private ViewPager viewPager;
    private View rootView;
    private GridView gridView1, gridView2, gridView3, gridView4, gridView5;
    /**
     * Holds the five page layouts, not the bare grids. MyPagerAdapter keeps this same list, so its
     * contents are the pager's pages.
     */
    private List<View> gridViews = new ArrayList<>();
    /**
     * Package-visible so MyPagerAdapter can set the selected dot; they stay null until
     * onCreateView runs.
     */
    ImageView pageDot1, pageDot2, pageDot3, pageDot4, pageDot5;
    private Emojicon[] mData;
    private boolean mUseSystemDefault = false;
    private static final String EMOJICONS_KEY = "emojicons";
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";
    /**
     * Package-visible so EmojiItemClickListener can read it at tap time.
     */
    EmojiFragmentClickCallBack clickCallBack;

    /**
     * The arguments always carry People.DATA. Only the boolean depends on the caller.
     */
    public static EmojiFragment newInstance(boolean relaxToSystemDefaults) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putParcelableArray(EMOJICONS_KEY, People.DATA);
        args.putBoolean(USE_SYSTEM_DEFAULT_KEY, relaxToSystemDefaults);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // clickCallBack is set only when the host is ZaldaRixActivity, and the cast assumes that
        // activity implements EmojiFragmentClickCallBack. Under any other host it stays null and
        // taps do nothing.
        if (activity instanceof ZaldaRixActivity) {
            this.clickCallBack = (EmojiFragmentClickCallBack) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_fragment_emoji_layout"), null, false);
        viewPager = (ViewPager) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_viewPager"));

        //初始化gridview
        View page1 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView1 = (GridView) page1.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        View page2 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView2 = (GridView) page2.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        View page3 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView3 = (GridView) page3.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        View page4 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView4 = (GridView) page4.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        View page5 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView5 = (GridView) page5.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        pageDot1 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage1"));
        pageDot2 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage2"));
        pageDot3 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage3"));
        pageDot4 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage4"));
        pageDot5 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage5"));


        // The arguments must hold EMOJICONS_KEY, which newInstance always sets. The array read
        // back from the Bundle is typed Parcelable[], so each element is cast to Emojicon one at a
        // time.
        Bundle args = getArguments();
        if (args != null) {
            Parcelable[] data = args.getParcelableArray(EMOJICONS_KEY);
            mData = new Emojicon[data.length];
            for (int i = 0; i < data.length; ++i) {
                mData[i] = (Emojicon) data[i];
            }
            mUseSystemDefault = args.getBoolean(USE_SYSTEM_DEFAULT_KEY);
        } else {
            mData = People.DATA;
            mUseSystemDefault = false;
        }

        // Arrays.asList gives a fixed-size view. Each page copies its slice into a new ArrayList
        // so that the delete key can be appended.
        List<Emojicon> emojicons = Arrays.asList(mData);
        // The emoji text "delete" is the marker EmojiItemClickListener checks to send a backspace.
        // This one instance ends every page.
        Emojicon deleteKey = new Emojicon(ResourceIDFinder.getResDrawableID("kf5_emoji_delete"), '0', "delete");

        //gridview1对应的datas
        List<Emojicon> grid1Emojicons = new ArrayList<>();
        // Indices 0 up to 20 (exclusive) give 20 emojis plus the delete key, 21 cells in all. The
        // data needs at least 80 entries, or one of these subList calls throws
        // IndexOutOfBoundsException.
        grid1Emojicons.addAll(emojicons.subList(0, 20));
        grid1Emojicons.add(deleteKey);
        gridView1.setAdapter(new BaseEmojiAdapter(getActivity(), grid1Emojicons));
        gridView1.setOnItemClickListener(new EmojiItemClickListener(this));

        //gridview2对应的datas
        List<Emojicon> grid2Emojicons = new ArrayList<>();
        grid2Emojicons.addAll(emojicons.subList(20, 40));
        grid2Emojicons.add(deleteKey);
        gridView2.setAdapter(new BaseEmojiAdapter(getActivity(), grid2Emojicons));
        gridView2.setOnItemClickListener(new EmojiItemClickListener(this));


        //gridview3对应的datas
        List<Emojicon> grid3Emojicons = new ArrayList<>();
        grid3Emojicons.addAll(emojicons.subList(40, 60));
        grid3Emojicons.add(deleteKey);
        gridView3.setAdapter(new BaseEmojiAdapter(getActivity(), grid3Emojicons));
        gridView3.setOnItemClickListener(new EmojiItemClickListener(this));


        //gridview4对应的datas
        List<Emojicon> grid4Emojicons = new ArrayList<>();
        grid4Emojicons.addAll(emojicons.subList(60, 80));
        grid4Emojicons.add(deleteKey);
        gridView4.setAdapter(new BaseEmojiAdapter(getActivity(), grid4Emojicons));
        gridView4.setOnItemClickListener(new EmojiItemClickListener(this));


        //gridview5对应的datas
        List<Emojicon> grid5Emojicons = new ArrayList<>();
        // The last page takes the rest. With 100 entries it holds 20 emojis plus delete; with
        // exactly 80 it holds only the delete key.
        grid5Emojicons.addAll(emojicons.subList(80, emojicons.size()));
        grid5Emojicons.add(deleteKey);
        gridView5.setAdapter(new BaseEmojiAdapter(getActivity(), grid5Emojicons));
        gridView5.setOnItemClickListener(new EmojiItemClickListener(this));


        //gridview添加到GridViews
        // A view made again (back from the back stack) replaces the pages of the last one.
        gridViews.clear();
        gridViews.add(page1);
        gridViews.add(page2);
        gridViews.add(page3);
        gridViews.add(page4);
        gridViews.add(page5);
        // The constructor sets itself as the pager's adapter and listener and lights the first
        // dot, so no reference needs to be kept here. It must run after the page dots have been
        // found.
        new MyPagerAdapter(this, gridViews, viewPager);

        return rootView;
    }


    /**
     * Sets all five dots to the unselected image; callers then light one. It relies on
     * onCreateView having assigned the dots.
     */
    final void resetPageDots() {
        pageDot1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        pageDot2.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        pageDot3.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        pageDot4.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        pageDot5.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
    }

}
