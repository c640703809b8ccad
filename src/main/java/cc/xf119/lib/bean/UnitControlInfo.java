/*
 * Bundles a boxed coreEdit flag, which can be null, with an enterprise and its list of Menu
 * entries.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class UnitControlInfo implements Serializable{
	
	public Boolean coreEdit;
	public UnitInfo enterprise;
	public List<Menu> menus;
}
