/*
 * Adds a List of NoticeInfo, in the public body field, to BaseResult.
 */
package cc.xf119.lib.bean;

import java.util.List;

public class NotifyListResult extends BaseResult {

    public List<NoticeInfo> body;
}
