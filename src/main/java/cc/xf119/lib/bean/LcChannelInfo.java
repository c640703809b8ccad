/*
 * Holds one device's details plus its list of LcChannelInfoBean channels; LcChannelInfoResult
 * exposes it as body. Every field is public and set directly.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class LcChannelInfo implements Serializable {

    public String deviceCatalog;
    public String deviceId;
    public String deviceModel;
    public String name;
    public boolean canBeUpgrade;
    public String version;

    public String brand;
    public int status;
    public List<LcChannelInfoBean> channels;
    public String ability;// (能力集)
    public String baseline;// (基线)

}
