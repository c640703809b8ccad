/*
 * Named group of definition properties; titleDisplay is a Boolean object, so it may be null.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class BasicDefGroup implements Serializable{
    public String name;
    public Boolean titleDisplay;
    
    public List<BasicDefInfo> props;
}
