/*
 * Describes one media item by id, title, image paths and pixel size, with id-based equality.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class MediaInfo implements Serializable {

    public String multimediaId;
    public String multimediaTitle;
    public String multimediaThumbnail;
    public String multimediaOriginal;
    public String createTime;
    public String objectId;
    public int width, height;

    public MediaInfo() {
    }

    public MediaInfo(String path) {
        multimediaThumbnail = path;
        multimediaOriginal = path;
    }

    /**
     * Unlike the one-path constructor, leaves multimediaThumbnail null and records only the
     * original with its size.
     */
    public MediaInfo(String path, int width, int height) {
        multimediaOriginal = path;
        this.width = width;
        this.height = height;
    }

    /**
     * Compares by multimediaId only, so List.contains or remove find an item by id; a
     * non-MediaInfo argument, or null, falls through to Object.equals and gives false.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof MediaInfo) {
            MediaInfo info = (MediaInfo) object;
            return this.multimediaId.equals(info.multimediaId);
        }
        return super.equals(object);
    }
}
