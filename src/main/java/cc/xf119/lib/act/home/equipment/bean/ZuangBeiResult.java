/*
 * Response type that extends BaseResult, whose body lists ZuangBeiInfo records.
 */
package cc.xf119.lib.act.home.equipment.bean;

import cc.xf119.lib.bean.BaseResult;

import java.util.List;

public class ZuangBeiResult extends BaseResult {
    private static final long  serialVersionUID = 1L;
    public List<ZuangBeiInfo> body;
}
