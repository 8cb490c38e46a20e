package com.altatro.ting.io.model;

import java.util.List;

/**
 * The home page: banner articles, recommended tags with their channels, and the ad slots.
 */
public class TingHomepageModel {
    public List<AdResponseModel> ads;
    public TingArticleModel[] recommendArticle;
    public TingTagModel[] recommendTag;
    /** True when the server has content newer than the client's last load. */
    public boolean resourceUpdated;
}
