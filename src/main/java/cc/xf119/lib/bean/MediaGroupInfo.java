/*
 * Groups a list of MediaInfo under a title; the two-argument constructor stores the given list
 * reference directly.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class MediaGroupInfo implements Serializable {
    public String title;
    public List<MediaInfo> medias;

    public MediaGroupInfo() {
    }

    public MediaGroupInfo(String title, List<MediaInfo> medias) {
        this.title = title;
        this.medias = medias;
    }
}
