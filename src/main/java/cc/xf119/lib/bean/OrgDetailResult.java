/*
 * Adds an OrgInfo payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class OrgDetailResult extends BaseResult{
    public OrgInfo body;
}
