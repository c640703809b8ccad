/*
 * Describes one card: an action string, icon color, title, time, and its lists of lines and
 * buttons.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class HomeCardInfo implements Serializable {
	
	public String action;
	public String iconColor;
	public String title;
	public String time;
	public List<CardLine> lines;
	public List<CardButton> buttons;
}
