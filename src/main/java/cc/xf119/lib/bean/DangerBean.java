package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * One hazardous chemical as returned by the server. Every field is optional and kept as a string,
 * including the creation time.
 */
public class DangerBean implements Serializable{
    
    private static final long serialVersionUID = 1L;
    /**
     * chemicalAlias	string	否		化学品别名	
     * chemicalCasNumber	string	否		化学品CAS号	
     * chemicalClassifyId	string	否		所属分类id	
     * chemicalCreateTime	string	否		化学品创建时间	
     * chemicalEnglishName	string	否		化学品英文名	
     * chemicalGbNumber	string	否		化学品标准号	
     * chemicalId	string	否		化学品id	
     * chemicalMolecularFormula	string	否		化学品分子式	
     * chemicalName	string	否		化学品名称	
     * chemicalUnNumber	string	否		化学品UN号	
     * classify	object			分类对象	{"chemicalClassifyCreateTime":"2015-12-31 11:37:54","chemicalClassifyId":"83b2ccd657f2480db248ac639354b23f","chemicalClassifyName":"爆炸品","chemicalClassifyOrderby":"1","chemicalClassifyPic":"xx"}
     */
    
    public String chemicalAlias;
    public String chemicalCasNumber;
    public String chemicalClassifyId;
    public String chemicalCreateTime;
    public String chemicalEnglishName;
    public String chemicalGbNumber;
    public String chemicalId;
    public String chemicalMolecularFormula;
    public String chemicalName;
    public String chemicalUnNumber;
    
    /**
     * The nested category object, parsed as DangerClassifyBean.
     */
    public DangerClassifyBean classify;
    
}
