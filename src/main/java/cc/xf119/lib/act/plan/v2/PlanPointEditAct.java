/*
 * Lets the user place one vehicle marker on a floor-plan image and returns its position as a
 * CarLatlng, with lat horizontal and lng vertical, where 0 is the image centre and -1 and 1 are
 * its edges. processLogic() makes a root view three screens wide and tall, puts a screen-sized
 * panel over its visible middle, and wires drag and pinch-zoom on the root. Both gestures carry
 * the marker along with the panel. On the first window focus the image is fetched again to learn
 * its pixel size, which initPoint() and getPoint() need to map between these values and view
 * translation. Releasing a dragged marker updates mCarLatlng, which the top-right button returns.
 */
package cc.xf119.lib.act.plan.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.CarLatlng;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 方案标点
 */
public class PlanPointEditAct extends BaseAct {

    /**
     * Request code the caller matches to receive the marker position under "param_1".
     */
    public static final int REQUEST_CODE = 1;

    private String mCarName, mPmtUrl;
    private CarLatlng mCarLatlng;

    View mRootView, mPanel, mCarPoint;
    ImageView iv_pmt;
    TextView tv_carName;

    public static void show(Activity context, String carName, String pmtUrl, CarLatlng carLatlng){
        Intent intent = new Intent(context, PlanPointEditAct.class);
        intent.putExtra("param_1", carName);
        intent.putExtra("param_2", pmtUrl);
        intent.putExtra("param_3", carLatlng);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {return this;}

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_point_edit_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mRootView = findViewById(R.id.mRootView);
        mPanel = findViewById(R.id.mPanel);
        iv_pmt = (ImageView) findViewById(R.id.iv_pmt);
        mCarPoint = findViewById(R.id.mCarPoint);
        tv_carName = (TextView) findViewById(R.id.plan_point_edit_tv_carName);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(v -> setResult());

        mCarName = ActUtil.getString(this, "param_1");
        mPmtUrl = ActUtil.getString(this, "param_2");
        mCarLatlng = (CarLatlng) getIntent().getSerializableExtra("param_3");
        // A missing position defaults to 0,0, which maps to the image centre.
        mCarLatlng = mCarLatlng != null ? mCarLatlng : new CarLatlng(BaseUtil.getStringValue(mCarName), 0, 0);

        tv_carName.setText(BaseUtil.getStringValue(mCarName));

        GlideUtils.load43(this, Config.getImageOrVideoPath(mPmtUrl), iv_pmt);

        // initScreen() must run first, because the root and panel sizes below are derived from the
        // screen size it records.
        initScreen();
        initRootView();
        initScreenPanel();
        initCarPointTouchListener();

        //界面所有的空白地带
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masked actions let a second finger's ACTION_POINTER_DOWN switch to zoom. The
                // mode then stays zoom until a fresh ACTION_DOWN.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mMode = MODE_DRAG;
                        //设置起始点位置
                        mStartPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        //设置当前模式为缩放模式
                        mMode = MODE_ZOOM;
                        //计算当前连续两点的距离
                        mStartDis = distance(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.e("upup","up后的值："+scale);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (mMode) {
                            case MODE_DRAG:
                                //移动距离 = 手指移动后的位置 - 开始拖拽时手指所在的位置
                                float xpy = event.getX() - mStartPoint.x;
                                // The root view does not move, so its coordinates stay comparable.
                                // The start point is reset after each move, so each event applies
                                // only the delta since the previous one.
                                float ypy = event.getY() - mStartPoint.y;
                                //控件当前的位置 = 控件上次的位置 + 移动距离
                                mPanel.setTranslationX(mPanel.getTranslationX() + xpy);
                                mPanel.setTranslationY(mPanel.getTranslationY() + ypy);

                                //点也要移动
                                mCarPoint.setTranslationX(mCarPoint.getTranslationX() + xpy);
                                mCarPoint.setTranslationY(mCarPoint.getTranslationY() + ypy);

                                //重置开始拖拽时手指的位置
                                mStartPoint.set(event.getX(), event.getY());
                                break;
                            case MODE_ZOOM:
                                //获取两指连续滑动时的距离
                                if (event.getPointerCount() >= 2) {
                                    // mStartDis is reset after every step, so scale is the change
                                    // since the last move event, not since the fingers went down.
                                    float endDis = distance(event);
                                    //计算缩放比例（当前两指距离/两指落下时的距离）
                                    scale = endDis / mStartDis;
                                    Log.e("scale", String.valueOf(scale));
                                    //获得view当前的宽度和高度
                                    float width = mPanel.getWidth() * scale;
                                    float height = mPanel.getHeight() * scale;
                                    //View最大不超过屏幕一倍。最小不小于屏幕宽高。
                                    width = Math.min(mRootView.getWidth(), width);
                                    width = Math.max(mScreenWidth, width);
                                    height = Math.min(mRootView.getHeight(), height);
                                    height = Math.max(mScreenHeight, height);

                                    // Half the size change is added to the translation so the
                                    // panel grows around its centre. For example, width 1080 at
                                    // scale 1.1 becomes 1188 and shifts the panel 54 px left.
                                    float scale1 = (mPanel.getWidth() - width) / 2;
                                    float scale2 = (mPanel.getHeight() - height) / 2;

                                    mPanel.setTranslationX(mPanel.getTranslationX() + scale1);
                                    mPanel.setTranslationY(mPanel.getTranslationY() + scale2);

                                    //得到ViewGroup.LayoutParams，里面存放着view的基本属性
                                    ViewGroup.LayoutParams params = mPanel.getLayoutParams();
                                    //设置图片的宽度
                                    params.width = (int) width;
                                    params.height = (int)height;
                                    //为imageView设置改变过后的params对象
                                    mPanel.setLayoutParams(params);

                                    //还需要判断是否放大后对应的要改变
                                    if (picWidth > 0) {
                                        // The marker is placed again from mCarLatlng with the same
                                        // mapping as initPoint(), using the new size. This waits
                                        // until the image size is known, because calcHeight()
                                        // divides by picWidth.
                                        double x = (width / 2) * (1 + mCarLatlng.lat) + mPanel.getTranslationX();
                                        double y = (calcHeight(width) / 2) * (1 + mCarLatlng.lng) + mPanel.getTranslationY();
                                        y += (height - calcHeight(width)) / 2;
                                        mCarPoint.setTranslationX(Float.parseFloat(""+x));
                                        mCarPoint.setTranslationY(Float.parseFloat(""+y));
                                    }

                                    //重置缩放初始距离
                                    mStartDis = distance(event);
                                }
                                break;
                        }
                        break;
                }
                // Returning true keeps the root receiving the rest of the gesture.
                return true;
            }
        });
    }

    //标点触屏监听器
    private PointF mStartPoint2 = new PointF();
    private void initCarPointTouchListener(){
        mCarPoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartPoint2.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only lifting the finger turns the marker's position back into
                        // mCarLatlng.
                        getPoint();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //移动距离 = 手指移动后的位置 - 开始拖拽时手指所在的位置
                        float xpy = event.getX() - mStartPoint2.x;
                        // These coordinates are relative to the marker, which itself moves.
                        // Keeping the down point fixed therefore moves the marker by however far
                        // the finger has drifted from where it first touched.
                        float ypy = event.getY() - mStartPoint2.y;
                        //控件当前的位置 = 控件上次的位置 + 移动距离
                        mCarPoint.setTranslationX(mCarPoint.getTranslationX() + xpy);
                        mCarPoint.setTranslationY(mCarPoint.getTranslationY() + ypy);
                        break;
                }
                return true;
            }
        });
    }

    private void initScreen(){
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bars, so these are whole-display sizes.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    private int picWidth, picHeight;
    private boolean isFirst = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The image size is loaded only once, on the first focus change. The load callback then
        // places the marker using the panel's laid-out width.
        if(isFirst){//只在首次获得焦点时获取图片尺寸
            isFirst = false;
            getImageRealWH();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 获取图片的真实宽高，并初始化点
     */
    private void getImageRealWH(){
        String pmtUrl = Config.getImageOrVideoPath(mPmtUrl);
        Glide.with(this).load(pmtUrl).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                // Pixel size of the image itself, which calcHeight() uses to get the image height
                // at a given display width.
                picWidth = resource.getWidth();
                picHeight = resource.getHeight();

                initPoint();
            }
        });
    }

    /**
     * 初始化标点的圆点位置
     */
    private void initPoint(){
        if(mCarLatlng == null) mCarLatlng = new CarLatlng(BaseUtil.getStringValue(mCarName), 0, 0);

        //修改点的大小
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(dip2px(this, 120), dip2px(this, 70));
        // A left margin of minus half the width and a top margin of minus the full height put the
        // marker's bottom-centre at its translation, so the translation is the point it marks.
        mParams.leftMargin = dip2px(this, 60) * -1;
        mParams.topMargin = dip2px(this, 70) * -1;
        mCarPoint.setLayoutParams(mParams);

        //设置点的初始位置
        double x = (mPanel.getWidth() / 2) * (mCarLatlng.lat + 1) + mPanel.getTranslationX();
        // In x, lat -1, 0 and 1 map to the panel's left edge, centre and right edge. In y, the
        // image is fitted to the panel width and centred vertically, so lng spans its scaled
        // height, offset by the gap above it. For example, a 1080×1920 panel at (1080, 1920)
        // showing a 2000×1000 image gives an image height of 540 and a gap of 690, so 0,0 lands at
        // (1620, 2880).
        double y = (calcHeight(mPanel.getWidth()) / 2) * (mCarLatlng.lng + 1) + mPanel.getTranslationY();
        y += (mPanel.getHeight() - calcHeight(mPanel.getWidth())) / 2;
        mCarPoint.setTranslationX((float)x);
        mCarPoint.setTranslationY((float)y);
    }

    /**
     * 获取点的坐标百分比
     */
    private void getPoint(){
        // Without the image size the point was never placed, so the current value is kept.
        if (picWidth == 0) return;
        float picX = mCarPoint.getTranslationX();
        float picY = mCarPoint.getTranslationY();

        // Inverse of initPoint(). For example, marker x 1620 with the panel at 1080 and width 1080
        // gives (540 × 2 / 1080) − 1 = 0.
        double lat = (picX - mPanel.getTranslationX()) * 2 / mPanel.getWidth() - 1;

        float picH = calcHeight(mPanel.getWidth());
        // Removes the panel offset and the gap above the fitted image, leaving a y inside the
        // image. The next step scales that to -1..1 around the image centre.
        picY = picY - ((mPanel.getHeight() - picH) / 2 + mPanel.getTranslationY());
        double lng = (picY - (picH / 2)) / (picH / 2);

        mCarLatlng = new CarLatlng(BaseUtil.getStringValue(mCarName), lat, lng);
    }

    private float mStartDis;
    private int mScreenWidth, mScreenHeight;
    private float scale;
    /**
     * 0 means no gesture yet. ACTION_DOWN sets drag, and a second finger sets zoom.
     */
    private int mMode = 0;//当前手势模式
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private PointF mStartPoint = new PointF();

    /**
     * 初始拖拽区域
     */
    private void initRootView(){
        // Three screens each way, shifted up and left by one screen, so the visible area is the
        // centre third and panning has room on every side.
        int w = mScreenWidth * 3;
        int h = mScreenHeight * 3;
        Log.e("DevA", "初始化rootView,w="+w+",h="+h);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(w, h);
        mParams.topMargin = mScreenHeight * -1;
        mParams.leftMargin = mScreenWidth * -1;
        mRootView.setLayoutParams(mParams);
    }

    /**
     * 计算两指的距离
     */
    private float distance(MotionEvent event) {
        // Needs at least two pointers. It is only called when a second finger goes down or while
        // the pointer count is two or more.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 初始大图
     */
    private void initScreenPanel(){
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(mScreenWidth, mScreenHeight);
        mPanel.setLayoutParams(mParams);
        // Translating by one screen puts the panel exactly over the visible centre of the root.
        mPanel.setTranslationX(mScreenWidth);
        mPanel.setTranslationY(mScreenHeight);
    }

    /**
     * dp转Px
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 60 dp at density 3 gives 180.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 高 = (宽 * 图片原高) / 图片原宽
     */
    private float calcHeight(float targetWidth){
        // For example, a 2000×1000 image at width 1080 gives 540. picWidth must be non-zero here.
        float width = picHeight * targetWidth / picWidth;
        return width;
    }

    /**
     * 结果确定并回传
     */
    private void setResult(){
        // Returns the last value stored by getPoint(). If the marker was never released, this is
        // the input or default position.
        Intent intent = new Intent();
        intent.putExtra("param_1", mCarLatlng);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Closing from the top-left control asks for confirmation, since leaving drops the
        // unreturned position. Other clicks do nothing here.
        if (v.getId() == R.id.top_rl_left){
            new OarageAlertDialog(this).builder().setMsg("关闭将导致本次更改的数据丢失").setPositiveButton("关闭", vv->{ finish(); }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * 监听返回事件，确认是否放弃本次更改
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new OarageAlertDialog(this).builder().setMsg("关闭将导致本次更改的数据丢失").setPositiveButton("关闭", vv->{ finish(); }).setNegativeButton("取消", null).show();
            // Consuming back stops the default finish, so only the dialog's positive button closes
            // the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
