/*
 * Adds a List of OrgBaseInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class OrgBaseListResult extends BaseResult {
    public List<OrgBaseInfo> body;
}
