/*
 * Describes one image with original, standard and thumbnail addresses, linked to its owner through
 * objectId and objectType.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class PictureInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String multimediaId;// (多媒体id)
    public String multimediaTitle;// (多媒体标题)
    public String multimediaOriginal;// (原图地址)
    public String multimediaStandard;// (标准图地址)
    public String multimediaThumbnail;// (缩略图地址)
    public String multimediaDesc;// (多媒体描述)
    public String objectId;// (多媒体对象id)
    public String objectType;// (所属对象类型)
    public String multimediaType;// (图片类型)

}
