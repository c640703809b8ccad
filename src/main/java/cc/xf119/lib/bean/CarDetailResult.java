/*
 * Response envelope whose body is a single CarInfo vehicle record.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.CarInfo;

public class CarDetailResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public CarInfo body;
}
