/*
 * Adds a LiveInfo payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class LiveInfoResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public LiveInfo body;
}
