/*
 * Property definition stored by ActiveAndroid in table basicDefInfo, keyed by group plan and group
 * name, with type, value, unit and primary/required flags.
 */
package cc.xf119.lib.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name="basicDefInfo")
public class BasicDefInfo extends Model implements Serializable{
    
    @Column(name = "groupPlanKey")
    public String groupPlanKey;
    @Column(name = "groupName")
    public String groupName;
    @Column(name = "propName")
    public String propName;
    @Column(name = "propType")
    public String propType;
    @Column(name = "propValue")
    public String propValue;
    @Column(name = "propUnit")
    public String propUnit;
    @Column(name = "propPrimary")
    public boolean propPrimary;
    @Column(name = "required")
    public boolean required;
    
    public List<String> options;
}
