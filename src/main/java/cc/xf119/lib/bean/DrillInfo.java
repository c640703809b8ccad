/*
 * One drill report. It holds start, end and creation times, disaster type, scheme, state, review
 * and summary with their times and users, and score. It also holds the owning enterprise and
 * building, participants, per-place items and comments. All times and the score are strings rather
 * than parsed values.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DrillInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String drillId;
    public String drillTitle;
    public String drillStartTime;
    public String drillCreateTime;
    public String drillEndTime;
    public String drillDisaster;
    public String drillState;
    public String drillScheme;
    public String drillReview;
    public String drillReviewTime;
    public String drillReviewUserId;
    public String drillScore;
    public String drillSummary;
    public String drillSummaryTime;
    public String userId;
    public UserInfo drillReviewUser;
    public UserInfo user;
    public UnitInfo enterprise;
    public String enterpriseId;
    public String buildingId;
    public boolean optReview;

    public ArrayList<ParticipantInfo> participants;
    public ArrayList<DrillItem> items;
    public ArrayList<DrillComment> comments;
    
    public String setupId;
}
