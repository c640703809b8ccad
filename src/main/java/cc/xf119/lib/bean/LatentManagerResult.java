/*
 * Adds a LatentManagerInfo payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class LatentManagerResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public LatentManagerInfo body;
}
