package com.altatro.ting.core;

import com.altatro.ting.io.model.AdResponseModel;

import java.util.List;

/**
 * The app's content data: the server's ad slots and the local content store (TingProvider).
 */
public class AppConfig {
    /** The ad slots of the last home page. */
    public static List<AdResponseModel> ads;

    /** The position of the ad slot of the given type ("home", "tag"), or "-1" when there is none. */
    public static String getValue(String type) {
        if (ads != null)
            for (AdResponseModel ad : ads)
                if (type.equals(ad.type) && ad.position != null) return ad.position;
        return "-1";
    }
}
