/*
 * Holds a task, title and requirement together with two string lists of organization names and
 * ids.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class OtherPowerInfo implements Serializable{

    public String task;
    public String title;
    public List<String> orgNames, orgIds;
    public String requirement;

}
