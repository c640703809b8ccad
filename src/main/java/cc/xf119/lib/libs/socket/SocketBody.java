/*
 * Minimal reply body whose cmd field the socket client reads to pick a handler.
 */
package cc.xf119.lib.libs.socket;

import java.io.Serializable;

public class SocketBody implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cmd;
    public String message;
}
