/*
 * Adds a List of OptionRecordInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class OptionRecordListResult extends BaseResult {
    public static final long serialVersionUID = 1L;
    public List<OptionRecordInfo> body;
}
