package cc.xf119.lib.act.vedio;

/**
 * Callback that signals a recording has finished.
 */
public interface RecordFinish {
    /**
     * 录制完成回调
     */
    void recordFinish();
}
