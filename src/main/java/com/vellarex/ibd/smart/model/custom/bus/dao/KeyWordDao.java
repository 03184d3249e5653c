package com.vellarex.ibd.smart.model.custom.bus.dao;

import java.util.List;

/** Look-ups in the keyword library (lines and stations); answers arrive on the main thread. */
public class KeyWordDao {
    public interface SearchLikeCallback {
        void callback(List<SearchKeyWordLibrary> src);
    }

    /** Lines and stations whose name holds the text. */
    public static void getLike(String text, SearchLikeCallback callback) {
        KeyWordLibraryDb.INSTANCE.query("name LIKE ?", new String[]{"%" + text + "%"}, callback);
    }

    /** Every line. */
    public static void getSearchAllLine(SearchLikeCallback callback) {
        KeyWordLibraryDb.INSTANCE.query("type = ?", new String[]{"0"}, callback);
    }

    /** The lines of exactly this name. */
    public static void getSearch(String lineName, SearchLikeCallback callback) {
        KeyWordLibraryDb.INSTANCE.query("type = ? AND name = ?", new String[]{"0", lineName}, callback);
    }
}
