// Stand-in for the Baidu map SDK's GeoCoder: a reverse geocode answers (on the main thread) with the point asked about and the platform Geocoder's address for it, if any.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding here asks Android's platform Geocoder, given the context from SDKInitializer,
 * for one address of the point, unlike the Baidu SDK, which gets its answer from Baidu's own
 * service.
 */
public class GeoCoder {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option == null) return false;
        mMain.post(() -> {
            OnGetGeoCoderResultListener l = mListener;
            if (l != null) l.onGetReverseGeoCodeResult(lookUp(option));
        });
        return true;
    }

    private static ReverseGeoCodeResult lookUp(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        if (option.mLocation == null) return r;
        r.error = SearchResult.ERRORNO.NO_ERROR;
        r.mLocation = option.mLocation;
        Context c = SDKInitializer.getContext();
        if (c == null || !Geocoder.isPresent()) return r;
        try {
            List<Address> list = new Geocoder(c, Locale.getDefault())
                    .getFromLocation(option.mLocation.latitude, option.mLocation.longitude, 1);
            if (list == null || list.isEmpty()) return r;
            Address a = list.get(0);
            ReverseGeoCodeResult.AddressComponent d = r.mDetail;
            d.province = str(a.getAdminArea());
            d.city = str(a.getLocality());
            d.district = str(a.getSubLocality());
            d.street = str(a.getThoroughfare());
            d.streetNumber = str(a.getSubThoroughfare());
            d.countryName = str(a.getCountryName());
            r.mAddress = a.getMaxAddressLineIndex() >= 0 ? str(a.getAddressLine(0))
                    : d.province + d.city + d.district + d.street + d.streetNumber;
        } catch (Exception e) {
            // No address: the result keeps only the point.
        }
        return r;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    public void destroy() {
        mListener = null;
    }
}
