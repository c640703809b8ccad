/*
 * Groups the persons and cars taking part in an event with their counts and the identifiers of
 * connected fire hydrants.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FightSyncBody implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public Integer personCount;
	public ArrayList<FightSyncData> persons;
	public Integer carCount;
	public ArrayList<FightSyncData> cars;
	public ArrayList<String> connectedFireHydrantIds;
}
