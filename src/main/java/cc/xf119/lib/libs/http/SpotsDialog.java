/*
 * Shows a dialog with a message and a row of five white dots that move across a frame one after
 * another, on a loop. Views and animators are built once in onCreate. The animators are started on
 * every onStart and cancelled on every onStop, so they run only while the dialog is on screen.
 * show() does nothing when the owning Activity is finishing or destroyed.
 */
package cc.xf119.lib.libs.http;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.xf119.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载对话框：一排圆点从左向右移动，下方显示文字
 */
public class SpotsDialog extends Dialog {

    private static final int SPOT_COUNT = 5;
    /**
     * Length of one pass of a dot across the frame, in ms.
     */
    private static final int DURATION = 1500;
    /**
     * Each dot starts this many ms after the one before; with 5 dots the last starts 4 × 150 = 600
     * ms after the first.
     */
    private static final int DELAY = 150;

    private Context mContext;
    private CharSequence mMessage;
    private TextView tv_msg;
    private FrameLayout fl_progress;
    /**
     * Filled once in initSpots; the same animators are restarted on every onStart.
     */
    private List<Animator> mAnimators = new ArrayList<>();

    public SpotsDialog(Context context) {
        this(context, "加载中...");
    }

    public SpotsDialog(Context context, String message) {
        super(context, R.style.AlertDialogStyle);
        mContext = context;
        mMessage = message;
        // Only touches outside are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_oarage_spots);
        tv_msg = (TextView) findViewById(R.id.dialog_oarage_spots_tv_msg);
        fl_progress = (FrameLayout) findViewById(R.id.dialog_oarage_spots_fl_progress);
        // The text is applied here, because a setMessage call before the dialog is first shown has
        // no view to write to yet.
        tv_msg.setText(mMessage);
        initSpots();
    }

    private void initSpots() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // 8dp rounded to whole pixels, e.g. density 1.33: 10.64 + 0.5 = 11.14 → 11 px.
        int size = (int) (8 * density + 0.5f);
        float width = 160 * density;
        for (int i = 0; i < SPOT_COUNT; i++) {
            View spot = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xffffffff);
            spot.setBackground(dot);
            // Starting at -size keeps each dot just left of the frame while it waits out its start
            // delay.
            spot.setTranslationX(-size);
            fl_progress.addView(spot, new FrameLayout.LayoutParams(size, size));

            // Each pass runs from -size to 160dp, e.g. at density 2 from -16 to 320 px.
            ObjectAnimator animator = ObjectAnimator.ofFloat(spot, "translationX", -size, width);
            animator.setDuration(DURATION);
            animator.setStartDelay(i * DELAY);
            animator.setInterpolator(new HesitateInterpolator());
            // The start delay applies only before the first pass, so the repeats keep the dots 150
            // ms apart.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimators.add(animator);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Animator animator : mAnimators) {
            animator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Animator animator : mAnimators) {
            // cancel stops the endless animators, which would otherwise keep running after the
            // dialog is hidden.
            animator.cancel();
        }
    }

    @Override
    public void show() {
        // 所属页面已关闭时不再显示
        if (mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
            return;
        }
        super.show();
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        // Before onCreate tv_msg is null; the text then waits in mMessage until the view is built.
        if (tv_msg != null) {
            tv_msg.setText(message);
        }
    }
}
