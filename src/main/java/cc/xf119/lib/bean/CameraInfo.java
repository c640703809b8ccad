package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * A camera entry. status, isShared and isEncrypt are 0/1 flags, and defence ranges from 0 to 2 as
 * noted.
 */
public class CameraInfo implements Serializable {

    public static final long serialVersionUID = 1L;

    public String deviceSerial;
    public String deviceId;
    public String deviceName;
    public String cameraId;
    public String cameraName;
    public int cameraNo;//摄像头序号
    public String picUrl;
    public int status;//0 摄像头不在线 1摄像头在线
    public int isShared;// 0是自有  1是分享
    public int isEncrypt; //是否加密设备 0否 1是
    public int defence; //0 不可视 //1可视无联略 //2可视

}
