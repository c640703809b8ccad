/*
 * Response envelope whose body lists CarInfo vehicles returned by the server.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.CarInfo;

import java.util.ArrayList;

public class CarListResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public ArrayList<CarInfo> body;
}
