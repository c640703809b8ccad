/*
 * Serializable class with no fields or methods, so instances hold no data.
 */
package cc.xf119.lib.act.msg;

import java.io.Serializable;

public class TempUserInfo implements Serializable {
}
