package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * 卡片文本
 */
public class CardText implements Serializable {

    /**
     * 文本显示内容
     */
    public String content;

    /**
     * 文本内容大小
     */
    public int contentSize;

    /**
     * 字体颜色（#ffffff）
     */
    public String contentColor;
}
