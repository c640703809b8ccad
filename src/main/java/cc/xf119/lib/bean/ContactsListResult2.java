/*
 * Response envelope for contacts whose body lists GeoInfo entries instead.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class ContactsListResult2 extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<GeoInfo> body;
}
