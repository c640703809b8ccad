/*
 * One ordered step of a plan, with content, a picture string, a style, and create and modify audit
 * fields; equality uses itemId.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class PlanItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String itemId;
    public int itemOrderby;
    public int itemType;
    public String itemContent;
    public String itemPics;
    public String itemStyle;
    public String plansId;
    public String createTime;
    public String createUserId;
    public String modifyTime;
    public String modifyUserId;

        /**
         * Two items with the same itemId are equal whatever their content or order.
         */
        @Override
    public boolean equals(Object object) {
        if (object instanceof PlanItem) {
            PlanItem info = (PlanItem) object;
            return this.itemId.equals(info.itemId);
        }
        return super.equals(object);
    }

}
