/*
 * Response envelope whose body lists DangerBean chemical records.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class DangerListResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public ArrayList<DangerBean> body;
}
