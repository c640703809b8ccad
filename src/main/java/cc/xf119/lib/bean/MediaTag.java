/*
 * Pairs the current MediaInfo with a list of MediaInfo; both references are stored as given.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class MediaTag {
    public MediaInfo mCurrent;
    public List<MediaInfo> mList;

    public MediaTag(MediaInfo current, List<MediaInfo> list) {
        mCurrent = current;
        mList = list;
    }
}
