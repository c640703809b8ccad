/*
 * Common response envelope with status code, message, pagination and button list; subclasses add a
 * typed body.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public String msg;
    public PagInfo pagination;
    public List<String> buttons;
}
