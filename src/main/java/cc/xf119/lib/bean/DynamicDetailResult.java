/*
 * Pairs the BaseResult fields with a single DynamicInfo post as its body.
 */
package cc.xf119.lib.bean;

public class DynamicDetailResult extends BaseResult {

	public DynamicInfo body;
}
