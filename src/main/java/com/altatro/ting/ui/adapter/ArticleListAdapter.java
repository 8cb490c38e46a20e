/*
 * Holds every article in one list and the rows that pass the title filter in a second, which
 * filter rebuilds after each change to the articles or the filter text. Positions from the list
 * view index that second list, so getView, getArticle, setArticle and removeArticle all act on
 * shown rows. The progress for the article in downloadingId and the set of selected ids are read
 * only at draw time, so the list changes only after their setters or notifyDataSetChanged run.
 */
package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingBaseModel;
import com.altatro.ting.ui.ProgressState;
import com.altatro.ting.ui.RoundProgressBarWidthIcon;
import com.altatro.ting.util.Navigator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * A list of articles with their download state. Rows can be narrowed by a text filter on the
 * title; positions and counts are those of the rows shown.
 */
public class ArticleListAdapter extends BaseAdapter {
    private final Context context;
    /** In the download list a failed download says so. */
    private final boolean downloadList;
    /**
     * Every article in load order, whatever the filter.
     */
    private final List<TingArticleModel> articles = new ArrayList<TingArticleModel>();
    /**
     * The rows that pass the filter, in the same order as articles.
     */
    private final List<TingArticleModel> shown = new ArrayList<TingArticleModel>();
    private String filterText = "";
    private String downloadingId;
    /**
     * -1 means no progress is known, so the downloading row falls back to its cache state.
     */
    private int downloadProgress = -1;
    /**
     * The action-mode callbacks fill and clear this set; getView only reads it to pick the row
     * background.
     */
    public Collection<String> selectedIds = new HashSet<String>();

    public ArticleListAdapter(Context context, boolean downloadList) {
        this.context = context;
        this.downloadList = downloadList;
    }

    /**
     * Matching ignores case in the default locale and finds the text anywhere in the title, so
     * "news" keeps "Daily News". An empty filter keeps every article, even one with a null title;
     * with any other filter a null title is never shown.
     */
    private void filter() {
        shown.clear();
        String text = filterText.toLowerCase(Locale.getDefault());
        for (TingArticleModel article : articles)
            if (text.isEmpty() || (article.title != null && article.title.toLowerCase(Locale.getDefault()).contains(text)))
                shown.add(article);
    }

    public void setFilterText(String text) {
        // A null filter counts as empty, so all articles show again.
        filterText = text == null ? "" : text;
        filter();
        notifyDataSetChanged();
    }

    public void setArticles(List<TingArticleModel> list) {
        articles.clear();
        articles.addAll(list);
        // The rows are refiltered, but unlike setFilterText this does not notify the list.
        filter();
    }

    public void clearArticles() {
        articles.clear();
        shown.clear();
    }

    public void addArticles(List<TingArticleModel> list) {
        articles.addAll(list);
        filter();
    }

    public int getArticleCount() {
        return shown.size();
    }

    public TingArticleModel getArticle(int position) {
        return shown.get(position);
    }

    public void setArticle(int position, TingArticleModel article) {
        // The position is a shown row. indexOf finds the first article equal to it in the full
        // list, and both lists then get the new article.
        articles.set(articles.indexOf(shown.get(position)), article);
        shown.set(position, article);
    }

    public void removeArticle(int position) {
        // Removes the shown row, then the first equal article from the full list.
        articles.remove(shown.remove(position));
    }

    public void setDownloadingId(String uuid) {
        downloadingId = uuid;
        notifyDataSetChanged();
    }

    public void setDownloadProgress(int progress) {
        downloadProgress = progress;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are shown positions, so they change whenever the filter does.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
        TingArticleModel article = shown.get(position);
        ((TextView) view.findViewById(R.id.article_title)).setText(article.title);
        ((TextView) view.findViewById(R.id.article_time)).setText(Navigator.formatTime(article.create_time));
        RoundProgressBarWidthIcon download = (RoundProgressBarWidthIcon) view.findViewById(R.id.article_download);
        // A null downloadingId never matches. While progress is known the ring shows at least 1,
        // so a download at 0 already looks started. Otherwise a cached article shows complete, a
        // pending one idle and any other article wait.
        if (article.uuid.equals(downloadingId) && downloadProgress >= 0)
            download.setProgress(Math.max(downloadProgress, 1));
        else
            download.setState(article.isCached() ? ProgressState.COMPLETE
                    : article.offline_cache == TingBaseModel.OFFLINE_CACHE_PENDING ? ProgressState.IDLE : ProgressState.WAIT);
        TextView state = (TextView) view.findViewById(R.id.article_state);
        // Only the download list marks paused downloads as failed. Elsewhere the row shows the VIP
        // label when the article needs buying, or nothing.
        if (downloadList && article.offline_cache == TingBaseModel.OFFLINE_CACHE_PAUSED)
            state.setText(R.string.article_state_failed);
        else
            state.setText(article.needPurchase() ? context.getString(R.string.article_state_vip) : "");
        view.setBackgroundResource(selectedIds.contains(article.uuid) ? R.color.selected_row : android.R.color.transparent);
        return view;
    }
}
