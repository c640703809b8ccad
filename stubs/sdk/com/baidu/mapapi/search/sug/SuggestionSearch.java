// Stand-in for the Baidu map SDK's SuggestionSearch: answers (on the main thread) with the typed keyword itself as the one suggestion; no place data here.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

/**
 * Echoes the trimmed keyword as the only suggestion, with the option's city and no location, uid
 * or district, whereas the real SDK looks up matching places.
 */
public class SuggestionSearch {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    public boolean requestSuggestion(final SuggestionSearchOption option) {
        if (option == null || option.mKeyword == null) return false;
        mMain.post(() -> {
            OnGetSuggestionResultListener l = mListener;
            if (l == null) return;
            SuggestionResult r = new SuggestionResult();
            String key = option.mKeyword.trim();
            if (!TextUtils.isEmpty(key)) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = key;
                info.city = option.mCity;
                r.mSuggestions = new ArrayList<>();
                r.mSuggestions.add(info);
                r.error = SearchResult.ERRORNO.NO_ERROR;
            }
            l.onGetSuggestionResult(r);
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
