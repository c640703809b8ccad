package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * One named parameter of a chemical, tied to it by chemicalId. Its order key is a string.
 */
public class DangerDetail implements Serializable{
    
    private static final long serialVersionUID = 1L;
    /**
     * chemicalId	string	否		化学品id	
     * chemicalItemContent	string	否		参数内容	
     * chemicalItemId	string	否		参数id	
     * chemicalItemName	string	否		参数名称	
     * chemicalItemOrderby	string	否		参数排序	
     */
    
    public String chemicalId;
    public String chemicalItemContent;
    public String chemicalItemId;
    public String chemicalItemName;
    public String chemicalItemOrderby;

}
