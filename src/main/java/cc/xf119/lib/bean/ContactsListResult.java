/*
 * Response envelope whose body lists ContactsInfo contact links.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class ContactsListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<ContactsInfo> body;
}
