/*
 * Holds one log record: what was done, to which object and owner, by which operator, with times as
 * strings and an int duration.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class OptionRecordInfo implements Serializable {

    public String logContent;
    public String logCreateTime;
    public String logId;
    public String logObjectId;
    public String logObjectOwnerId;
    public String logObjectType;
    /**
     * These three are typed Object, so readers must check the runtime type before casting.
     */
    public Object logOper;
    public Object logOperDesc;
    public String logOperatorId;
    public String logOperatorRealname;
    public String logOperatorUsername;
    public Object logUrl;

    public String logEndTime;
    public String logStartTime;
    public String logCreateLongTime;
    public int logTimeConsuming;

}
