/*
 * Adds an ArrayList of OrgInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class OrgListResult extends BaseResult {
    public ArrayList<OrgInfo> body;
}
