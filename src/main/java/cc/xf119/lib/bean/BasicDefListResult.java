/*
 * Response envelope whose body lists BasicDefGroup definition groups.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class BasicDefListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public List<BasicDefGroup> body;

}
