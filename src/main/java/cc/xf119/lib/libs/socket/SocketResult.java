/*
 * Generic reply shape that the socket client parses to read the result code and body.cmd before
 * choosing a handler.
 */
package cc.xf119.lib.libs.socket;

import cc.xf119.lib.bean.BaseResult;

public class SocketResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public SocketBody body;
}
