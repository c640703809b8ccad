// Stand-in for the Baidu map SDK's PoiResult: the places a POI search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> mPois;
    int mPageNum;

    public List<PoiInfo> getAllPoi() {
        return mPois;
    }

    public int getCurrentPageNum() {
        return mPageNum;
    }

    public int getTotalPoiNum() {
        return mPois == null ? 0 : mPois.size();
    }

    public int getTotalPageNum() {
        return mPois == null || mPois.isEmpty() ? 0 : 1;
    }
}
