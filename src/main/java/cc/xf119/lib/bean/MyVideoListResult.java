/*
 * Adds an ArrayList of WebCamsForMe, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class MyVideoListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public ArrayList<WebCamsForMe> body;
}
