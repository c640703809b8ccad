/*
 * Holds the natural water source id and name and a building name, and can be serialized so it fits
 * in intent extras.
 */
package cc.xf119.lib.act.home;

import java.io.Serializable;

public class InspectionExtraInfo implements Serializable
{
    public String naturalWaterId;
    public String naturalWaterName;
    public String buildingInstName;
}
