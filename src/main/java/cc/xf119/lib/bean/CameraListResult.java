/*
 * Response envelope whose body is a CameraDetail with cameras and token.
 */
package cc.xf119.lib.bean;

public class CameraListResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public CameraDetail body;
}
