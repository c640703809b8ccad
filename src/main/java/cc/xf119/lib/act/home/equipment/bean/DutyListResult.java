/*
 * Response type that extends BaseResult, whose body carries the list of DutyInfo items.
 */
package cc.xf119.lib.act.home.equipment.bean;

import cc.xf119.lib.bean.BaseResult;

import java.util.List;

public class DutyListResult extends BaseResult {
    private static final long  serialVersionUID = 1L;
    public List<DutyInfo> body;
}
