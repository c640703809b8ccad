// Stand-in for the Baidu map SDK's PoiSearch: a city search answers (on the main thread) with the places the platform Geocoder finds for "city keyword", else RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        if (option == null || TextUtils.isEmpty(option.mKeyword)) return false;
        mMain.post(() -> {
            OnGetPoiSearchResultListener l = mListener;
            if (l != null) l.onGetPoiResult(search(option));
        });
        return true;
    }

    private static PoiResult search(PoiCitySearchOption option) {
        PoiResult r = new PoiResult();
        r.mPageNum = option.mPageNum;
        Context c = SDKInitializer.getContext();
        // Only the first page is answered; a pageNum above 0 gives an empty RESULT_NOT_FOUND
        // answer in this stub, unlike the SDK, which pages through its results.
        if (c == null || !Geocoder.isPresent() || option.mPageNum > 0) return r;
        try {
            String query = (option.mCity == null ? "" : option.mCity + " ") + option.mKeyword;
            List<Address> list = new Geocoder(c, Locale.getDefault()).getFromLocationName(query, Math.max(1, option.mPageCapacity));
            List<PoiInfo> pois = new ArrayList<>();
            if (list != null) {
                for (Address a : list) {
                    if (!a.hasLatitude() || !a.hasLongitude()) continue;
                    PoiInfo p = new PoiInfo();
                    p.name = TextUtils.isEmpty(a.getFeatureName()) ? option.mKeyword : a.getFeatureName();
                    p.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                    p.city = TextUtils.isEmpty(a.getLocality()) ? option.mCity : a.getLocality();
                    p.location = new LatLng(a.getLatitude(), a.getLongitude());
                    pois.add(p);
                }
            }
            if (!pois.isEmpty()) {
                r.mPois = pois;
                r.error = SearchResult.ERRORNO.NO_ERROR;
            }
        } catch (Exception e) {
            // Nothing found.
        }
        return r;
    }

    public void destroy() {
        mListener = null;
    }
}
