package cc.xf119.lib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard showing or hiding: the visible part of the window shrinks by more than
 * a quarter of the screen while it is up.
 */
public class KeyBoardUtils {

    public interface IKeyBoardListener {
        void onKeyBoardStatChange(boolean visible);
    }

    public static void addKeyBoardVisibleListener(Activity activity, final IKeyBoardListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getHeight();
                if (rootHeight <= 0) {
                    return;
                }
                boolean visible = rootHeight - rect.bottom > rootHeight / 4;
                // 只在状态变化时回调
                if (visible != mVisible) {
                    mVisible = visible;
                    if (listener != null) {
                        listener.onKeyBoardStatChange(visible);
                    }
                }
            }
        });
    }
}
