// Stand-in for the Baidu map SDK's MKOfflineMap: keeps the cities started in this process and reports their (immediate) download through the listener.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_VER_UPDATE = 4;
    public static final int TYPE_NEW_OFFLINE = 6;

    // City names get ids in the order they are first searched; there is no city table here.
    private static final List<String> sCityNames = new ArrayList<>();
    private static final List<MKOLUpdateElement> sStarted = new ArrayList<>();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener mListener;

    public boolean init(MKOfflineMapListener listener) {
        mListener = listener;
        return true;
    }

    public void destroy() {
        mListener = null;
    }

    /** One record named as asked, or null for an empty name. */
    public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
        if (TextUtils.isEmpty(cityName)) return null;
        MKOLSearchRecord r = new MKOLSearchRecord();
        synchronized (sCityNames) {
            if (!sCityNames.contains(cityName)) sCityNames.add(cityName);
            r.cityID = sCityNames.indexOf(cityName) + 1;
        }
        r.cityName = cityName;
        r.cityType = 2;
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        list.add(r);
        return list;
    }

    /** Starts the city: reports ratio 0, then 100 (finished), as TYPE_DOWNLOAD_UPDATE on the main thread. */
    public boolean start(final int cityID) {
        String name;
        synchronized (sCityNames) {
            if (cityID < 1 || cityID > sCityNames.size()) return false;
            name = sCityNames.get(cityID - 1);
        }
        synchronized (sStarted) {
            if (find(cityID) == null) {
                MKOLUpdateElement e = new MKOLUpdateElement();
                e.cityID = cityID;
                e.cityName = name;
                e.status = MKOLUpdateElement.DOWNLOADING;
                sStarted.add(e);
            }
        }
        mMain.post(() -> report(cityID));
        mMain.post(() -> {
            synchronized (sStarted) {
                MKOLUpdateElement e = find(cityID);
                if (e != null) {
                    e.ratio = 100;
                    e.status = MKOLUpdateElement.FINISHED;
                }
            }
            report(cityID);
        });
        return true;
    }

    private void report(int cityID) {
        MKOfflineMapListener l = mListener;
        if (l != null) l.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
    }

    public boolean remove(int cityID) {
        synchronized (sStarted) {
            return sStarted.remove(find(cityID));
        }
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        synchronized (sStarted) {
            MKOLUpdateElement e = find(cityID);
            return e == null ? null : copy(e);
        }
    }

    /** The started cities, or null when there are none (as the SDK answers). */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (sStarted) {
            if (sStarted.isEmpty()) return null;
            ArrayList<MKOLUpdateElement> list = new ArrayList<>();
            for (MKOLUpdateElement e : sStarted) list.add(copy(e));
            return list;
        }
    }

    private static MKOLUpdateElement find(int cityID) {
        for (MKOLUpdateElement e : sStarted) {
            if (e.cityID == cityID) return e;
        }
        return null;
    }

    private static MKOLUpdateElement copy(MKOLUpdateElement e) {
        MKOLUpdateElement c = new MKOLUpdateElement();
        c.cityID = e.cityID;
        c.cityName = e.cityName;
        c.ratio = e.ratio;
        c.status = e.status;
        c.update = e.update;
        return c;
    }
}
