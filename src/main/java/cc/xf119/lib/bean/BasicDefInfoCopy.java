/*
 * Plain serializable twin of BasicDefInfo without the database base class, the required flag or
 * options.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class BasicDefInfoCopy implements Serializable{
    public String groupPlanKey;
    public String groupName;
    public String propName;
    public String propType;
    public String propValue;
    public String propUnit;
    public boolean propPrimary;
}
