/*
 * Describes one group identified by groupKey, with int flags and an order; LiveInfo carries a
 * matching groupKey field.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class LiveGroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int groupFree;
    public int groupOrder;
    public int groupState;
    public String groupKey;
    public String groupName;
}
