/*
 * Typed result whose body field holds a list of WebCamsForUnit entries.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class WebCameraForUnitListResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public ArrayList<WebCamsForUnit> body;

}
