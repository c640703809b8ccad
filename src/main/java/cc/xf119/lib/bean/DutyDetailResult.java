/*
 * Response envelope whose body is a single DutyInfo duty run.
 */
package cc.xf119.lib.bean;

public class DutyDetailResult extends BaseResult {
    public static final long serialVersionUID = 1L;


    public DutyInfo body;
}
