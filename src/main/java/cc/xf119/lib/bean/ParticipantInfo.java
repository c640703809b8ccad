package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * One drill participant; user carries the details for userId.
 */
public class ParticipantInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String drillId; // string  演练id
    public String drillParticipantType;// string  演练参与对象类型(U=人员)
    public String userId;// string    参与人员id
    public UserInfo user;// object   参与人员
}
