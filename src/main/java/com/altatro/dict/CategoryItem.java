package com.altatro.dict;

import com.altatro.dict.util.JniApi;

/**
 * A study category. A new item (id 0) gets its id when it is added to the store.
 */
public class CategoryItem {
    public long id;
    public String name;
    public boolean isDefault;

    /** The number of study-list entries in this category. */
    public int count() {
        return JniApi.getStudyListItemCount(JniApi.ptr_Customize(), id);
    }
}
