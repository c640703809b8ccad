/*
 * Adds an ArrayList of LiveInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class LiveListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public ArrayList<LiveInfo> body;
}
