/*
 * Serializable wrapper for the geos list that the socket client stores as GeoInfo rows.
 */
package cc.xf119.lib.libs.socket;

import cc.xf119.lib.bean.GeoInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class GeoBodyData implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<GeoInfo> geos;
}
