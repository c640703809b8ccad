/*
 * Counts units under one tag, named by tagKey and tagName.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class PlanTag implements Serializable {
    private static final long serialVersionUID = 1L;

    public String tagKey;
    public String tagName;
    public int unitCount;
}
