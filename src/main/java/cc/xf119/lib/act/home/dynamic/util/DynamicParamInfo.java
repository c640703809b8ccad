/*
 * Serializable description of a quoted item, passed between screens as an intent extra and turned
 * into JSON for posting.
 */
package cc.xf119.lib.act.home.dynamic.util;

import java.io.Serializable;

public class DynamicParamInfo implements Serializable {

    public String _class;
    public String param_1;
    public String classNameIOS;
    public String objectId;
    public String imageUrl;
    public String title;
    public String content;

    public DynamicParamInfo() {

    }

    public DynamicParamInfo(String id, String image, String title, String content) {


        _class = "PlanDetailAct";
        param_1 = id;
        classNameIOS = "iPhone_QueryPlanDetailViewController";

        // The same id fills both param_1 and objectId.
        objectId = id;
        imageUrl = image;
        this.title = title;
        this.content = content;
    }

}
