/*
 * Typed result whose body field holds a list of WaterInfo sources.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class WaterListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public ArrayList<WaterInfo> body;

}
