/*
 * Response envelope whose body is a single DrillInfo drill report.
 */
package cc.xf119.lib.bean;

public class DrillDetailResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public DrillInfo body;
}
