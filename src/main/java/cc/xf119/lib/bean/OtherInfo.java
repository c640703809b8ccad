/*
 * Holds a titled text entry with optional links to an enterprise and a building.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class OtherInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String content;
    public String type;
    public String id;
    public String createTime;
    public String enterpriseId;
    public String buildingId;
    public OtherInfo(){
    }

    /**
     * Presets type to "F"; the no-arg constructor leaves type null.
     */
    public OtherInfo(String title, String content) {
        this.title = title;
        this.content = content;
        this.type = "F";
    }

}
