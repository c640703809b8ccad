/*
 * Response wrapper that extends BaseResult and carries a list of GeoInfo as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class SearchResultListResult extends BaseResult{

	public ArrayList<GeoInfo> body;
}
