package com.altatro.ting.data;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the meta string saved with a favourite sentence: a JSON object whose one key names the
 * source ("ting": the article, "dict": the dictionary word, "daily") and holds its fields.
 */
public class MetaParser {
    private static final ObjectMapper json = new ObjectMapper();

    /** The source map, nested objects as maps; null for no meta or one that does not parse. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> parse(String meta) {
        if (TextUtils.isEmpty(meta)) return null;
        try {
            return json.readValue(meta, HashMap.class);
        } catch (IOException e) {
            return null;
        }
    }
}
