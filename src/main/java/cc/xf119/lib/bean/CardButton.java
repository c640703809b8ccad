package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * 卡片按钮
 */
public class CardButton implements Serializable {

    /**
     * 按钮显示文字
     */
    public String content;

    /**
     * 按钮动作
     */
    public String action;
}
