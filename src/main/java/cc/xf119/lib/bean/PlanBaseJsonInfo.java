/*
 * Carries the header of a plan (id, number, name, editor and two approvers) as all-string fields.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class PlanBaseJsonInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    /*
    planId         UUID
    planNumber     计划编号
    planName       计划名称
    planEditor     编制人
    planAuditing1  审批人1
    planAuditing2  审批人2
    */


    public String planId;
    public String planNumber;
    public String planName;
    public String planEditor;
    public String planAuditing1;
    public String planAuditing2;
    public PlanBaseJsonInfo(){

    }
    /**
     * Arguments follow the same order as the fields and the block comment; all are strings, so
     * swapping two still compiles.
     */
    public PlanBaseJsonInfo(String planId, String planNumber, String planName, String planEditor, String planAuditing1, String planAuditing2){
        this.planId = planId;
        this.planNumber = planNumber;
        this.planName = planName;
        this.planEditor = planEditor;
        this.planAuditing1 = planAuditing1;
        this.planAuditing2 = planAuditing2;
    }

}
