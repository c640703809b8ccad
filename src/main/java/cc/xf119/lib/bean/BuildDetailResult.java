/*
 * Response envelope whose body is a single BuildInfo building record.
 */
package cc.xf119.lib.bean;

public class BuildDetailResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public BuildInfo body;
}
