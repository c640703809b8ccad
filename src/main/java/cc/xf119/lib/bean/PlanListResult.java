/*
 * Adds an ArrayList of PlanInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class PlanListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<PlanInfo> body;
}
