/*
 * First-run guide screen: a ViewPager of full-screen images, with a dot that slides under the
 * current page and an open button shown only on the last page. processLogic builds one ImageView
 * per drawable in ids, measures the dot to set the slide step, and wires up the page listener.
 * Page changes drive moveCursorTo and post messages to handler, which toggles the button. Tapping
 * the button records that the guide was shown and moves on to SplashAct.
 */
package cc.xf119.lib.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.utils.SpUtils;
import cc.xf119.lib.view.MyPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideAct extends BaseAct {

    /**
     * Sets the page order. The last index (length - 1) is the page that reveals the open button.
     */
    private int[] ids = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private ViewPager pager;
    private List<View> guides = new ArrayList<>();
    private ImageView curDot;
    private Button open;
    /**
     * Slide distance per page in pixels, twice the dot width. It stays 0 until the first pre-draw
     * pass, so a page change before that leaves the dot in place.
     */
    private int offset;
    /**
     * Previously selected page. onPageSelected reads it before overwriting it, so both the
     * animation start and the leaving-the-end check use the old page.
     */
    private int curPos = 0;

    private static final int TO_THE_END = 0;
    private static final int LEAVE_FROM_END = 1;
    /**
     * Receives the delayed TO_THE_END and LEAVE_FROM_END messages from onPageSelected and shows or
     * hides the open button accordingly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TO_THE_END) {
                open.setVisibility(View.VISIBLE);
            } else if (msg.what == LEAVE_FROM_END) {
                open.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.guide);
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        // Creates one FIT_XY image per drawable, stretched to fill the page, so the adapter holds
        // as many pages as ids has entries.
        for (int i = 0; i < ids.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageBitmap(readBitmapFromRes(ids[i]));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            guides.add(iv);
        }

        curDot = (ImageView) findViewById(R.id.cur_dot);
        open = (Button) findViewById(R.id.open);
        // The dot's width is known only after layout, so offset is recomputed on every pre-draw.
        // Returning true lets the draw go ahead.
        curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                offset = curDot.getWidth() * 2;
                return true;
            }
        });

        MyPagerAdapter adapter = new MyPagerAdapter(guides);
        pager = (ViewPager) findViewById(R.id.contentPager);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                moveCursorTo(position);
                // Example with three pages: selecting 2 posts TO_THE_END, going from 2 back to 1
                // posts LEAVE_FROM_END, and going from 0 to 1 posts nothing.
                if (position == ids.length - 1) {
                    handler.sendEmptyMessageDelayed(TO_THE_END, 20);
                } else if (curPos == ids.length - 1){
                    handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 10);
                }

                curPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores show_guide as false before leaving, then finishes so Back does not return
                // to the guide.
                SpUtils.setParam(GuideAct.this, "show_guide", false);
                Intent intent = new Intent(GuideAct.this, SplashAct.class);
                startActivity(intent);
                GuideAct.this.finish();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public Bitmap readBitmapFromRes(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private void moveCursorTo(int position) {
        // Animates from the old page's x to the new page's x. With offset 40, a move from page 0
        // to page 2 slides the dot from 0 to 80 px. setFillAfter keeps the dot at the end
        // position, since the view itself is not moved.
        TranslateAnimation anim = new TranslateAnimation(curPos * offset, position * offset, 0, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        curDot.startAnimation(anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
