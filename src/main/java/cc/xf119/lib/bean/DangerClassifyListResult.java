/*
 * Response envelope whose body lists DangerClassifyBean chemical categories.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class DangerClassifyListResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public ArrayList<DangerClassifyBean> body;
}
