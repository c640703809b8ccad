/*
 * Shared intent-extra keys; LoginAct.show passes its dialog message under PARAM_1.
 */
package cc.xf119.lib.base;

public interface IBaseField {

    String PARAM_1 = "param_1";
    String PARAM_2 = "param_2";
    String PARAM_3 = "param_3";
    String PARAM_4 = "param_4";
    String PARAM_5 = "param_5";
    String PARAM_6 = "param_6";
    String PARAM_7 = "param_7";

}//end of IBaseField
