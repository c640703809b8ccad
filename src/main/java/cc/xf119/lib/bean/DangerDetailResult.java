/*
 * Response whose body is one chemical's full record: every DangerBean field plus its list of named
 * parameter items.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DangerDetailResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    public DangerDetailBean body;

    /**
     * A non-static inner class, so each instance is bound to an enclosing DangerDetailResult and
     * cannot be created without one.
     */
    public class DangerDetailBean extends DangerBean implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * items array[对象] 否 明细
         * "items":[{"chemicalId":"1","chemicalItemContent":"xx","chemicalItemId":"1","chemicalItemName":"参数名称","chemicalItemOrderby":"1"},{"chemicalId":"1","chemicalItemContent":"xx","chemicalItemId":"1","chemicalItemName":"dd","chemicalItemOrderby":"1"}
         */
        public ArrayList<DangerDetail> items;
    }
}
