/*
 * Answers yes/no permission questions by looking for fixed code strings in a caller-supplied list
 * of rights. Each public method pairs one constant with the shared hasRight lookup, so all behave
 * alike: a null or empty list, or a list without the exact string, gives false. Nothing is cached
 * or stored between calls.
 */
package cc.xf119.lib.utils;

import java.util.List;

public class RightUtils {

    /**
     * The codes are compared as whole, case-sensitive strings, so their exact spelling, hyphens
     * and underscores included, is what a list must contain; "ADD" does not match "add" or
     * "ADD_UNIT".
     */
    private static final String RIGHT_ADD = "ADD";
    private static final String RIGHT_BIND = "BIND";
    private static final String RIGHT_UNBIND = "UNBIND";
    /**
     * "INSPECTION-LIST" and "INSPECTION" are separate codes; since matching is whole-string,
     * holding one never grants the other.
     */
    private static final String RIGHT_INSPECTION_LIST = "INSPECTION-LIST";
    private static final String RIGHT_INSPECTION = "INSPECTION";
    private static final String RIGHT_REVIEW = "REVIEW";
    private static final String RIGHT_COMMENT = "COMMENT";
    private static final String RIGHT_EDIT = "EDIT";
    private static final String RIGHT_PLAN = "PLAN";
    /**
     * Uses underscores, unlike the hyphenated list codes, so "ADD-BUILDING" in a list would not
     * match.
     */
    private static final String RIGHT_ADD_BUILDING = "ADD_BUILDING";
    private static final String RIGHT_ADD_UNIT = "ADD_UNIT";
    private static final String RIGHT_DELETE = "DELETE";
    private static final String RIGHT_DRILL_LIST = "DRILL-LIST";
    private static final String RIGHT_SUMMARY = "SUMMARY";//总结
    /**
     * "DRILL" and "DRILL-LIST" are likewise distinct, read by hasDrillRight and hasDrillListRight
     * respectively.
     */
    private static final String RIGHT_DRILL = "DRILL";//演练
    private static final String RIGHT_DOWNLOAD = "DOWNLOAD";//下载
    private static final String RIGHT_SCAN = "SCAN";//展开
    /**
     * The code string differs from the constant name; a list must contain "PLAN-READING-MODEL" for
     * hasNewPlanRight to return true.
     */
    private static final String RIGHT_NEW_PLAN = "PLAN-READING-MODEL";//新的预案列表

    private static final String RIGHT_CREATE = "CREATE";//添加

    /**
     * Read by hasLatentRight; a list must hold exactly this spelling.
     */
    private static final String RIGHT_COMFIRM = "COMFIRM";//隐患确认

    private static final String RIGHT_LIVE_PUB = "LIVE_PUB";//直播

    private static final String RIGHT_COLLECT_ADD = "COLLECT_ADD";//收藏按钮
    private static final String RIGHT_COLLECT_REMOVE = "COLLECT_REMOVE";//取消收藏按钮
    private static final String RIGHT_PLANS_EDIT = "PLANS_EDIT";//计划编辑按钮
    private static final String RIGHT_REINFORCE = "REINFORCE";//增援按钮

    private static final String RIGHT_MEDIA_ADD = "MEDIA_ADD";//照片或视频添加
    private static final String RIGHT_MEDIA_REMOVE = "MEDIA_REMOVE";//照片或视频删除

    private static final String RIGHT_AUDIT = "AUDIT";//审核权限

    /**
     * Each has*Right method below is a one-line wrapper that forwards the list and one constant to
     * hasRight, adding no checks of its own.
     */
    public static boolean hasSummaryRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_SUMMARY);
    }

    public static boolean hasReviewRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_REVIEW);
    }

    public static boolean hasCommentRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_COMMENT);
    }

    public static boolean hasEditRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_EDIT);
    }

    public static boolean hasAddUnitRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_ADD_UNIT);
    }

    public static boolean hasAddBuildRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_ADD_BUILDING);
    }

    public static boolean hasDrillRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_DRILL);
    }

    /**
     * 下载权限
     */
    public static boolean hasDownloadRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_DOWNLOAD);
    }

    /**
     * 展开的权限
     */
    public static boolean hasScanRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_SCAN);
    }

    /**
     * 新的预案管理权限
     */
    public static boolean hasNewPlanRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_NEW_PLAN);
    }

    /**
     * 演练列表管理权限
     */
    public static boolean hasDrillListRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_DRILL_LIST);
    }

    /**
     * 是否有巡检记录权限
     */
    public static boolean hasInspectionListRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_INSPECTION_LIST);
    }

    /**
     * 是否有发布直播的权限
     */
    public static boolean hasPubLiveRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_LIVE_PUB);
    }

    /**
     * 审核权限
     */
    public static boolean hasAuditRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_AUDIT);
    }

    /**
     * 有收藏按钮权限
     */
    public static boolean hasAddCollectRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_COLLECT_ADD);
    }

    /**
     * 有计划编辑按钮权限
     */
    public static boolean hasPlansEditRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_PLANS_EDIT);
    }

    /**
     * 有取消收藏按钮权限
     */
    public static boolean hasRemoveCollectRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_COLLECT_REMOVE);
    }

    /**
     * 有增援按钮权限
     */
    public static boolean hasReinforce(List<String> menuRights) {
        // Checks "REINFORCE" the same way as the other wrappers even though its name lacks the
        // Right suffix.
        return hasRight(menuRights, RIGHT_REINFORCE);
    }

    /**
     * 有添加按钮权限
     */
    public static boolean hasCreateRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_CREATE);
    }


    /**
     * Checks "INSPECTION" alone; a list holding only "INSPECTION-LIST" returns false here.
     */
    public static boolean hasInspectionRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_INSPECTION);
    }

    public static boolean hasPlanRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_PLAN);
    }

    public static boolean hasAddRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_ADD);
    }

    public static boolean hasDeleteRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_DELETE);
    }


    public static boolean hasBindRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_BIND);
    }

    public static boolean hasUnBindRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_UNBIND);
    }

    public static boolean hasMediaAddRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_MEDIA_ADD);
    }

    public static boolean hasMediaRemoveRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_MEDIA_REMOVE);
    }


    /**
     * Despite its name, this checks the "COMFIRM" code, the hidden-danger confirmation right
     * according to its constant's comment.
     */
    public static boolean hasLatentRight(List<String> menuRights) {
        return hasRight(menuRights, RIGHT_COMFIRM);
    }


    /**
     * Uses List.contains, which relies on String.equals, so a match needs an identical entry;
     * duplicates in the list change nothing, and the cost grows linearly with list size.
     */
    private static boolean hasRight(List<String> menuRights, String key) {
        boolean result = false;
        // The null check lets callers pass a missing rights list and simply get false instead of a
        // NullPointerException.
        if (menuRights != null && menuRights.contains(key)) {
            result = true;
        }
        return result;
    }

}
