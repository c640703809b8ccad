/*
 * Pairs the BaseResult fields with an ordered list of DynamicInfo posts as its body.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class DynamicListResult extends BaseResult {

	public ArrayList<DynamicInfo> body;
}
