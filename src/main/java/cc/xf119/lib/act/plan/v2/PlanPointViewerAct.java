/*
 * Shows a floor-plan image inside a draggable, pinch-zoomable panel and pins one marker view per
 * CarLatlng on top of it. processLogic reads the image URL and marks, loads the image, sizes the
 * root layout to three screens around the visible area and places the panel on the visible screen.
 * On the first window focus the bitmap is fetched again to learn its pixel size, and only then are
 * markers created. Touch handling then moves or resizes the panel and moves every marker with it,
 * so the panel's translation and size plus the bitmap's aspect ratio fix where each marker sits.
 */
package cc.xf119.lib.act.plan.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.CarLatlng;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class PlanPointViewerAct extends BaseAct {

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_point_viewer_act);
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {
        iv_back = (ImageView) findViewById(R.id.plan_point_viewer_iv_back);
        mRootView = (RelativeLayout) findViewById(R.id.mRootView);
        mPanel = findViewById(R.id.mPanel);
        iv_pmt = (ImageView) findViewById(R.id.iv_pmt);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.plan_point_viewer_iv_back});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.plan_point_viewer_iv_back) {
            finish();
        }
    }

    @Override
    protected void processLogic() {
        // Keys "param_1" and "param_2" match the extras written by show().
        mPmtUrl = ActUtil.getString(this, "param_1");
        mMarks = (List<CarLatlng>) getIntent().getSerializableExtra("param_2");

        GlideUtils.load43(this, Config.getImageOrVideoPath(mPmtUrl), iv_pmt);
        // initScreen must run first, because initRootView and initScreenPanel size their layouts
        // from mScreenWidth and mScreenHeight.
        initScreen();
        initRootView();
        initScreenPanel();
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A first finger starts a drag; mStartPoint holds the last touch position
                        // so each move applies only the new delta.
                        mMode = MODE_DRAG;
                        mStartPoint.set(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // When a second finger lands, mode stays zoom until the next ACTION_DOWN,
                        // so after a finger lifts, the remaining one moves nothing.
                        mMode = MODE_ZOOM;
                        mStartDis = distance(event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mMode == MODE_ZOOM) {//放大、缩小
                            if (event.getPointerCount() < 2) {
                                break;
                            }

                            float endDis = distance(event);// 结束距离
                            // mStartDis is reset after every zoom move, so scale is the change
                            // since the previous move event, not since the pinch began.
                            float scale = endDis / mStartDis;// 放大倍数
                            Log.e("scale",String.valueOf(scale));

                            float targetWidth = mPanel.getWidth() * scale;
                            float targetHeight = mPanel.getHeight() * scale;

                            // Width is held between half the screen and the root view's width. On
                            // a 1080 px screen with scale 1.5, 1080 becomes 1620, which lies
                            // inside 540..3240.
                            targetWidth = Math.min(mRootView.getWidth(), targetWidth);
                            targetWidth = Math.max(mScreenWidth / 2, targetWidth);

                            targetHeight = Math.min(mRootView.getHeight(), targetHeight);
                            targetHeight = Math.max(mScreenHeight / 2, targetHeight);

                            // Half the size change is added to the translation so the panel grows
                            // around its center. With 1080 growing to 1620, transX = -270.
                            float transX = (mPanel.getWidth() - targetWidth) / 2;
                            float transY = (mPanel.getHeight() - targetHeight) / 2;

                            mPanel.setTranslationX(mPanel.getTranslationX() + transX);
                            mPanel.setTranslationY(mPanel.getTranslationY() + transY);
                            ViewGroup.LayoutParams params = mPanel.getLayoutParams();
                            params.width = (int)targetWidth;
                            params.height = (int)targetHeight;
                            mPanel.setLayoutParams(params);

                            double a,b;
                            // Markers move only once initPoints has built one view per mark;
                            // before the bitmap loads, mViews is empty and the sizes differ.
                            if(mMarks != null && mMarks.size() > 0 && mViews != null && mMarks.size() == mViews.size()){
                                for(int i=0;i<mMarks.size();i++){
                                    CarLatlng carLatlng = mMarks.get(i);
                                    View view = mViews.get(i);

                                    // Horizontal position maps -1..1 onto the panel's left and
                                    // right edges: lat 0 sits at width/2, and lat 0.5 at three
                                    // quarters of the width.
                                    a = targetWidth/2 * (1 + carLatlng.lat) + mPanel.getTranslationX();
                                    b = calcHeight(targetWidth)/2 * (1 + carLatlng.lng) + mPanel.getTranslationY();
                                    b += (targetHeight - calcHeight(targetWidth))/2;

                                    view.setTranslationX((float) a);
                                    view.setTranslationY((float) b);
                                }
                            }

                            mStartDis = distance(event);
                        } else if (mMode == MODE_DRAG) {// 平移
                            // Drag delta since the last move. Panel and markers get the same
                            // shift, so markers stay pinned to the image.
                            float xpy = event.getX() - mStartPoint.x;
                            float ypy = event.getY() - mStartPoint.y;

                            mPanel.setTranslationX(mPanel.getTranslationX() + xpy);
                            mPanel.setTranslationY(mPanel.getTranslationY() + ypy);

                            if(mViews != null && mViews.size() >0){
                                for(View view : mViews){
                                    view.setTranslationX(view.getTranslationX() + xpy);
                                    view.setTranslationY(view.getTranslationY() + ypy);
                                }
                            }

                            mStartPoint.set(event.getX(), event.getY());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                }
                return true;
            }
        });
    }

    ImageView iv_back;
    ImageView iv_pmt;

    RelativeLayout mRootView;
    View mPanel;
    private boolean isFirst = true;
    private int picWidth,picHeight;

    /**
     * Set to MODE_DRAG on first touch and MODE_ZOOM on a second pointer; never set back to 0 here.
     */
    private int mMode = 0;// 模式 ：0无,1拖拽,2缩放
    private PointF mStartPoint = new PointF();// 开始点
    private float mStartDis;// 开始距离

    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private int mScreenWidth, mScreenHeight;
    private List<View> mViews = new ArrayList<>();//点位视图

    private void initScreen(){
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics gives the full display size, including system bars.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight= dm.heightPixels;
    }

    private List<CarLatlng> mMarks;
    private String mPmtUrl;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // isFirst limits the bitmap fetch and marker creation to the first focus change. By then
        // mPanel has been laid out, so getWidth() is non-zero.
        if(isFirst){
            isFirst = false;
            getImageRealWH();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void getImageRealWH(){
        String pmtUrl = Config.getImageOrVideoPath(mPmtUrl);
        Glide
                .with(this)
                .load(pmtUrl)
                .asBitmap()
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // The bitmap's pixel size feeds calcHeight; initPoints must run after it,
                        // since calcHeight divides by picWidth.
                        picWidth = resource.getWidth();
                        picHeight = resource.getHeight();
                        Log.e("Zhaoyq","w="+picWidth+",h="+picHeight);
                        initPoints();
                    }
                });
    }

    private void initPoints(){
        if(mMarks != null && mMarks.size() > 0){
            for(CarLatlng carLatlng : mMarks){
                View view = ViewUtils.getPlanPoint(this,carLatlng);
                // A 120x70 dp marker shifted left by 60 dp and up by 70 dp puts its bottom-center
                // on the translated point.
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(dip2px(this,120), dip2px(this,70));
                mParams.leftMargin = dip2px(this,60) * -1;
                mParams.topMargin = dip2px(this,70) * -1;
                view.setLayoutParams(mParams);
                // Same mapping as the zoom branch, but using the panel's current laid-out size.
                double a = (mPanel.getWidth()/2 * (1 + carLatlng.lat)) + mPanel.getTranslationX();
                double b =  (calcHeight(mPanel.getWidth())/2 * (1 + carLatlng.lng)) + mPanel.getTranslationY();
                b += (mPanel.getHeight() - calcHeight(mPanel.getWidth()))/2;
                view.setTranslationX((float)a);
                view.setTranslationY((float)b);
                mRootView.addView(view);
                mViews.add(view);
            }
        }
    }

    //根据图片的宽度换算高度
    private float calcHeight(float targetWidth){
        // Scales height by the bitmap's aspect ratio. A 1000x500 bitmap at width 1080 gives 540.
        float width = picHeight * targetWidth/picWidth;
        return width;
    }

    private void initRootView(){
        // The root is three screens wide and tall and shifted up and left by one screen, leaving
        // room on every side for panning and growth.
        int w = mScreenWidth * 3;
        int h = mScreenHeight * 3;
        Log.e("Zhaoyq","初始化rootView,w="+w+",h="+h);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(w,h);
        mParams.topMargin = mScreenHeight * -1;
        mParams.leftMargin = mScreenWidth * -1;
        mRootView.setLayoutParams(mParams);
    }

    private void initScreenPanel(){
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(mScreenWidth,mScreenHeight);
        mPanel.setLayoutParams(mParams);
        // Translating by one screen in each direction cancels the root's negative margins, so the
        // panel starts exactly over the visible screen.
        mPanel.setTranslationX(mScreenWidth);
        mPanel.setTranslationY(mScreenHeight);
    }

    /**
     * 多点触控时，计算最先放下的两指距离
     *
     * @param event
     */
    private float distance(MotionEvent event) {
        // Uses pointer indexes 0 and 1 only; the caller must ensure at least two pointers are
        // down.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Starts the viewer with the plan image path and the marker list as serializable extras.
     */
    public static void show(Context context,String pmtUrl,ArrayList<CarLatlng> marks) {
        Intent intent = new Intent(context, PlanPointViewerAct.class);
        intent.putExtra("param_1",pmtUrl);
        intent.putExtra("param_2",marks);
        context.startActivity(intent);
    }
}
