/*
 * Shows a swipeable full-screen gallery of local image files passed in through an Intent, opening
 * on a chosen image and showing a one-based "n / total" label. show() puts the path list and the
 * preferred path into extras. processLogic reads them back, picks the start index, attaches
 * ImageAdapter and updates the label on every page change. Each page is a zoomable PhotoView
 * filled by Glide from a File. The cover button posts an EventBus string with the current page's
 * path, the back button closes the screen, and a missing or empty list finishes the activity at
 * once.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.utils.ActUtil;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class WaterInspPhotoBroseAct extends BaseAct {
    /**
     * Replaced in processLogic by the list from the Intent; ImageAdapter and onClick both index
     * into it by pager position.
     */
    public ArrayList<String> mUrls = new ArrayList<>();
    /**
     * Zero-based index of the page shown first.
     */
    public int mIndex;

    RelativeLayout rl_back;
    TextView tv;
    TextView tv_cover;
    /**
     * Assigned only in the non-empty branch of processLogic, together with its adapter.
     */
    private ViewPager mViewPager;
    //跳转
    public static void show(Context context, ArrayList<String> gridItems,String url) {
        Intent intent = new Intent(context, WaterInspPhotoBroseAct.class);
        // ArrayList is Serializable, so it travels as a serializable extra and is read back with
        // getSerializableExtra.
        intent.putExtra("param_1", gridItems);
        // Path of the image to open on; it should be one of the entries in gridItems.
        intent.putExtra("param_2", url);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.water_insp_photo_brose_act);
    }

    @Override
    protected int getStatusColorResId() {
        return -1;
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findViewById(R.id.image_brose_rl_back);
        tv = (TextView) findViewById(R.id.image_brose_tv);
        tv_cover = (TextView) findViewById(R.id.image_brose_cover);

    }

    @Override
    protected void setListener() {
        // Both ids are routed to onClick, which treats every id other than the back button as the
        // cover action.
        setOnclickListener(this,new int[]{R.id.image_brose_rl_back,R.id.image_brose_cover});
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processLogic() {
        // A null extra fails the check below and closes the screen.
        mUrls = (ArrayList<String>) getIntent().getSerializableExtra("param_1");

        if (mUrls != null && mUrls.size() > 0){
            String url = ActUtil.getString(this,"param_2");
            // Example: urls [a, b, c] and url "b" give mIndex 1 and the label "2 / 3"; a null,
            // empty or unknown url falls back to page 0.
            if (!TextUtils.isEmpty(url)&&mUrls.contains(url)){
                //得到下标
                mIndex = mUrls.indexOf(url);
            }else {
                mIndex = 0;
            }
            // Keeps mIndex inside [0, size) before it is used for the label and setCurrentItem.
            mIndex = mIndex < mUrls.size() ? mIndex : 0;
            // Java evaluates left to right, so mIndex + 1 is added as numbers before the string is
            // joined; mIndex 0 with 3 paths shows "1 / 3".
            tv.setText(mIndex + 1 + " / " + mUrls.size());
            mViewPager = (ViewPager) findViewById(R.id.image_brose_viewpager);
            mViewPager.setAdapter(new ImageAdapter(this));
            // Called after setAdapter so that the requested position exists.
            mViewPager.setCurrentItem(mIndex);
            // keep the "n / total" indicator in sync with the current page
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }
                @Override
                public void onPageSelected(int position) {
                    tv.setText(position + 1 + " / " + mUrls.size());

                }
                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
        else{
            finish();
        }

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId()==R.id.image_brose_rl_back){
            finish();
        }
        else{
            // The payload is the "EVENT_WATER_COVER:" prefix followed by the path shown on the
            // current page.
            EventBus.getDefault().post("EVENT_WATER_COVER:"+mUrls.get(mViewPager.getCurrentItem()));
            toast("设置成功！");
        }
    }

    private class ImageAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater inflater;

        ImageAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(WaterInspPhotoBroseAct.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the inflated page view that instantiateItem returned as its key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count follows mUrls directly, so pages map one-to-one to paths.
            return mUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Not attached on inflate; it is added to the container by hand below.
            View imageLayout = inflater.inflate(R.layout.image_brose_item, view, false);
            assert imageLayout != null;
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image_brose_item_iv);
            imageView.enable();
            // Loads the path as a local File, resized to MyApp.mWidth by MyApp.mHeight, with a
            // placeholder and cross-fade while it loads.
            Glide.with(mContext)
                    .load(new File(mUrls.get(position)))
                    .override(MyApp.mWidth,MyApp.mHeight)
                    .crossFade()
                    .placeholder(R.drawable.loading_4x3)
                    .into(imageView);
            view.addView(imageLayout, 0);
            // The view itself is the page key, which is why isViewFromObject compares the view
            // with the object.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No adapter state is saved, so pages are always rebuilt from mUrls.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
