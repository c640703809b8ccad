/*
 * Adds a List of MediaInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class MediaListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public List<MediaInfo> body;
}
