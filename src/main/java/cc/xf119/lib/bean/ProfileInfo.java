/*
 * Holds a single profile value, the hotline string, for ProfileResult.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class ProfileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String hotline;
}
