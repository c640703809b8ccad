/*
 * Adds a UserInfo payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class LoginResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public UserInfo body;
}
