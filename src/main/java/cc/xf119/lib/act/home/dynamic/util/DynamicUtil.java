/*
 * Wraps the four-argument DynamicParamInfo constructor, which always targets the plan detail
 * screen.
 */
package cc.xf119.lib.act.home.dynamic.util;

public class DynamicUtil {

    public static DynamicParamInfo getDynamicParamInfo(String id, String image, String title, String content) {

        DynamicParamInfo info = new DynamicParamInfo(id, image, title, content);
        return info;
    }

}
