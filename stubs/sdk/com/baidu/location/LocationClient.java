// Stand-in for the Baidu location SDK's LocationClient: fixes come from Android's LocationManager (newest last-known GPS/network/passive fix), addresses from the platform Geocoder; listeners are called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;
    private BDLocation mLast;

    /** Delivers a fix, then again every scan span (when it is 1000 ms or more) while started. */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) return;
            deliver();
            int span = mOption.scanSpan;
            if (span >= 1000 && mStarted) mMain.postDelayed(this, span);
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) mOption = option;
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void start() {
        if (mStarted) return;
        mStarted = true;
        mMain.post(mTick);
    }

    public void stop() {
        mStarted = false;
        mMain.removeCallbacks(mTick);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Asks for one more fix; 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) return 1;
        mMain.post(() -> {
            if (mStarted) deliver();
        });
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return mLast;
    }

    private void deliver() {
        BDLocation location = locate();
        mLast = location;
        for (BDLocationListener l : mListeners) l.onReceiveLocation(location);
    }

    private BDLocation locate() {
        BDLocation b = new BDLocation();
        // The coordinate type is copied from the option, but the numbers are the platform's WGS84
        // values with no conversion. The Baidu SDK returns coordinates already converted to the
        // type the option asks for, such as gcj02 or bd09ll.
        b.setCoorType(mOption.coorType);
        Location best = null;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            for (String p : PROVIDERS) {
                try {
                    // Only each provider's last-known fix is read and no updates are ever
                    // requested, so a fix can be old, or missing, until something else has located
                    // the device. The Baidu SDK runs its own positioning.
                    Location l = lm.getLastKnownLocation(p);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                } catch (Exception e) {
                    // Provider missing or permission not granted.
                }
            }
        }
        if (best == null) {
            b.setLocType(BDLocation.TypeCriteriaException);
            return b;
        }
        b.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        b.setLatitude(best.getLatitude());
        b.setLongitude(best.getLongitude());
        b.setRadius(best.getAccuracy());
        b.setSpeed(best.getSpeed() * 3.6f);
        if (best.hasBearing()) b.setDirection(best.getBearing());
        b.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(best.getTime())));
        // The address is looked up for every fix whatever the option says. The Baidu SDK fills the
        // address fields only when the option asks for them through setIsNeedAddress.
        b.setAddr(address(best.getLatitude(), best.getLongitude()));
        return b;
    }

    private Address address(double lat, double lng) {
        Address.Builder builder = new Address.Builder();
        if (!Geocoder.isPresent()) return builder.build();
        try {
            List<android.location.Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (list == null || list.isEmpty()) return builder.build();
            android.location.Address a = list.get(0);
            String province = a.getAdminArea(), city = a.getLocality(), district = a.getSubLocality();
            String street = a.getThoroughfare(), number = a.getSubThoroughfare();
            String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            if (line == null) {
                StringBuilder sb = new StringBuilder();
                for (String s : new String[]{province, city, district, street, number}) if (s != null) sb.append(s);
                line = sb.toString();
            }
            builder.country(a.getCountryName()).province(province).city(city).district(district)
                    .street(street).streetNumber(number).address(line);
        } catch (Exception e) {
            // No address for this point.
        }
        return builder.build();
    }
}
