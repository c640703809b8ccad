package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * A chemical category. The order key is a string, so it compares as text: "10" comes before "2".
 */
public class DangerClassifyBean implements Serializable{
    
    private static final long serialVersionUID = 1L;
    /**
     * chemicalClassifyCreateTime	string	否		分类创建时间	
     * chemicalClassifyId	string	否		化学品分类id	
     * chemicalClassifyName	string	否		分类名称	
     * chemicalClassifyOrderby	string	否		排序	
     * chemicalClassifyPic	string	否		分类图片	
     */
    
    public String chemicalClassifyCreateTime;
    public String chemicalClassifyId;
    public String chemicalClassifyName;
    public String chemicalClassifyOrderby;
    public String chemicalClassifyPic;
    
}
