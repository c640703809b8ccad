/*
 * Adds an LcChannelInfo payload, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

public class LcChannelInfoResult extends BaseResult {
    public LcChannelInfo body;
}
