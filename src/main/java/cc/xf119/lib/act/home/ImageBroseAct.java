/*
 * Shows a list of image path strings in a full-screen viewer that the user can swipe through. show
 * puts the list, and the path to open first, into the intent's extras. processLogic reads them
 * back and closes the screen at once if the list is missing or empty. It then picks the start page
 * and sets up a ViewPager whose ImageAdapter builds one zoomable PhotoView per path. A page
 * listener keeps the "n / total" counter in step, and the back area closes the screen.
 */
package cc.xf119.lib.act.home;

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
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.utils.ActUtil;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageBroseAct extends BaseAct
{
    /**
     * Back area and page counter, bound in findViews; the counter shows a 1-based page number over
     * the list size.
     */
    RelativeLayout rl_back;
    TextView tv;
    /**
     * Image paths paged by the adapter; processLogic replaces this list with the one from the
     * intent before any page is built.
     */
    public ArrayList<String> mUrls = new ArrayList<>();
    /**
     * Zero-based page the viewer opens on; it is not updated while swiping.
     */
    public int mIndex;

    /**
     * Starts the viewer; processLogic reads back the list under "param_1" and the path to open
     * first under "param_2".
     */
    public static void show(Context act, ArrayList<String> infos, String i)
    {
        Intent intent = new Intent(act, ImageBroseAct.class);
        intent.putExtra("param_1", infos);
        intent.putExtra("param_2", i);
        act.startActivity(intent);
    }

    @Override
    protected BaseAct getAct()
    {
        return this;
    }

    @Override
    protected void loadLayout()
    {
        setContentView(R.layout.image_brose_act);
    }

    @Override
    protected int getStatusColorResId()
    {
        return -1;
    }

    @Override
    protected TopView getTopViews()
    {
        return null;
    }

    @Override
    protected void findViews()
    {
        rl_back = (RelativeLayout) findViewById(R.id.image_brose_rl_back);
        tv = (TextView) findViewById(R.id.image_brose_tv);
    }

    @Override
    protected void setListener()
    {
        // Only the back area gets a click listener; the pages themselves take no clicks here.
        setOnclickListener(this, R.id.image_brose_rl_back);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.image_brose_rl_back)
        {
            finish();
        }
    }

    @Override
    protected void processLogic()
    {
        // With no list, or an empty one, there is nothing to page, so the screen closes before any
        // view is set up.
        mUrls = (ArrayList<String>) getIntent().getSerializableExtra("param_1");
        if (mUrls == null || mUrls.size() <= 0)
        {
            finish();
            return;
        }

        // The start path is looked up in the list. For example, with paths [a, b, c] and "b",
        // mIndex becomes 1 and the counter reads "2 / 3". An empty or unknown path starts at the
        // first image.
        String i = ActUtil.getString(this, "param_2");
        if (!TextUtils.isEmpty(i) && mUrls.contains(i))
        {
            mIndex = mUrls.indexOf(i);
        } else
        {
            mIndex = 0;
        }
        // Keeps the start page inside the list bounds before it is passed to the pager.
        mIndex = mIndex < mUrls.size() ? mIndex : 0;

        tv.setText(mIndex + 1 + " / " + mUrls.size());

        ViewPager pager = (ViewPager) findViewById(R.id.image_brose_viewpager);
        pager.setAdapter(new ImageAdapter(this));
        // The adapter must be set before setCurrentItem, or the pager has no pages to move to.
        pager.setCurrentItem(mIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // position is zero-based, so page 0 of 3 reads "1 / 3".
                tv.setText((position + 1) + " / " + mUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    public void back()
    {
        finish();
    }

    private class ImageAdapter extends PagerAdapter
    {

        private LayoutInflater inflater;
        private Context mContext;

        /**
         * Pages are inflated with the activity's inflater; Glide loads are tied to the context
         * given here.
         */
        ImageAdapter(Context cx)
        {
            mContext = cx;
            inflater = LayoutInflater.from(ImageBroseAct.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Drops a page that has scrolled out of the pager's kept range; the view removed is
            // the one instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return mUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            // Inflated without attaching (false) so the layout params come from the container. The
            // view is added by hand below.
            View imageLayout = inflater.inflate(R.layout.image_brose_item, view, false);
            assert imageLayout != null;
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image_brose_item_iv);
            // enable turns on pinch and double-tap zoom on the PhotoView.
            imageView.enable();

            String url = Config.getImageOrVideoPath(mUrls.get(position));
            // Each stored path is passed through Config.getImageOrVideoPath first. The placeholder
            // drawable stays up until the image arrives, then Glide cross-fades to it.
            Glide.with(mContext).load(url).crossFade().placeholder(R.drawable.loading_4x3).into(imageView);

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // The page key is the inflated view itself, so a plain identity check ties a child
            // view to its page.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // No state is saved, so after a restore the pager rebuilds its pages from mUrls.
            return null;
        }
    }
}
