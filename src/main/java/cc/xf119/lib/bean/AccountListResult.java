/*
 * Response envelope whose body is the list of UserInfo accounts returned by the server.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class AccountListResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public ArrayList<UserInfo> body;
}
