/*
 * Adds a PlanManagerInfo payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class PlanManagerResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public PlanManagerInfo body;
}
