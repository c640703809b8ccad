/*
 * Response envelope whose body lists DrillInfo drill reports.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class DrillListResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public ArrayList<DrillInfo> body;
}
