/*
 * Response body for a camera query, holding the camera list together with a token returned
 * alongside it.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<CameraInfo> cameras;
    /**
     * 令牌
     */
    public String token;
}
