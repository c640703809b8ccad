// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the point asked about, with whatever address the platform geocoder knows.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String streetNumber = "";
        public String street = "";
        public String district = "";
        public String city = "";
        public String province = "";
        public String countryName = "";
    }

    LatLng mLocation;
    String mAddress = "";
    AddressComponent mDetail = new AddressComponent();
    /**
     * Nothing in this stub fills this list, so getPoiList always gives an empty list, unlike the
     * SDK, whose reverse geocode answer lists nearby places here.
     */
    List<PoiInfo> mPoiList = new ArrayList<>();

    public LatLng getLocation() {
        return mLocation;
    }

    public String getAddress() {
        return mAddress;
    }

    public AddressComponent getAddressDetail() {
        return mDetail;
    }

    public List<PoiInfo> getPoiList() {
        return mPoiList;
    }
}
