/*
 * Adds an ArrayList of MassesEventInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class MassesEventListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public ArrayList<MassesEventInfo> body;
}
