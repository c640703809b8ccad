package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 卡片行
 */
public class CardLine implements Serializable {

    /**
     * 行中显示的图片URL，图片自适应大小，宽100px，高50px居中
     */
    public String imgUrl;

    /**
     * 行中图片大小：30，40，50
     */
    public int imgSize;

    /**
     * 该行所有的文本
     */
    public List<List<CardText>> texts;

    /**
     * 该行背景色(#ffffff)
     */
    public String backgroundColor;

    /**
     * 点击动作
     */
    public String action;
}
