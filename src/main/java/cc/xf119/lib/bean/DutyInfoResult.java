/*
 * Response envelope whose body is a single DutyInfo duty run.
 */
package cc.xf119.lib.bean;

public class DutyInfoResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public DutyInfo body;
}
