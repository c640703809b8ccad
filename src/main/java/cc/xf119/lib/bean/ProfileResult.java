/*
 * Adds a ProfileInfo payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class ProfileResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public ProfileInfo body;
}
