/*
 * Adds an OSSBody payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class OSSResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public OSSBody body;
}
