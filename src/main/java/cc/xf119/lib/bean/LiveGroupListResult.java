/*
 * Adds an ArrayList of LiveGroupInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class LiveGroupListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public ArrayList<LiveGroupInfo> body;
}
