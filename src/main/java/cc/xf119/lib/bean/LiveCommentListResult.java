/*
 * Adds an ArrayList of LiveCommentInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class LiveCommentListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public ArrayList<LiveCommentInfo> body;
}
