/*
 * Response envelope whose body lists nearby AroundInfo objects.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class AroundResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public ArrayList<AroundInfo> body;
}
