/*
 * Adds a PlanInfo payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class PlanDetailResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public PlanInfo body;

}
