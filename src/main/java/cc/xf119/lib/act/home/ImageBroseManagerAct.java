/*
 * Shows a list of MediaInfo images in a swipeable viewer, shows each one's title, and lets the
 * user delete the current image on the server. show packs the owner id, the owner type, the list
 * and the image to open first. processLogic builds the pager, and a page listener keeps mIndex,
 * the counter and the title in step with the visible page. Delete asks for confirmation, then
 * removeMedia posts to an endpoint chosen by the owner type. On success the entry is dropped
 * locally and updateDatas rebuilds the pager, or closes the screen once the list is empty. A
 * broadcast then carries the remaining list.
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
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;

import com.bm.library.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageBroseManagerAct extends BaseAct
{
    /**
     * Owner types read from "param_2". removeMedia's switch turns each one into a remove URL and
     * the name of the owner-id parameter.
     */
    public static final int TYPE_INST = 1;//单位
    public static final int TYPE_UNIT = 2;//单位
    public static final int TYPE_WATER = 3;//水源地
    public static final int TYPE_HYDRANT = 4;//消火栓
    public static final int TYPE_BUILD = 5;//建筑
    public static final int TYPE_DANGER = 6;//危险源
    /**
     * TYPE_OTHER has no case in removeMedia, so it keeps the enterprise URL and sends only
     * mediaId.
     */
    public static final int TYPE_OTHER = 7;//其他
    RelativeLayout rl_back;
    TextView tv_page;
    TextView tv_delete;
    TextView tv_title;
    /**
     * Id of the entity owning the images. removeMedia returns early without a request if it is
     * empty.
     */
    public String mId;
    public ArrayList<MediaInfo> mInfos = new ArrayList<>();
    /**
     * Zero-based visible page, kept current by the page listeners. removeMedia deletes the entry
     * at this index.
     */
    public int mIndex;
    /**
     * Defaults to TYPE_BUILD, which is also the fallback when the intent carries no type.
     */
    private int mType = TYPE_BUILD;

    /**
     * Extras are read back in processLogic: id as "param_1", type as "param_2", list as "param_3",
     * start image as "param_4".
     */
    public static void show(Context act, int type, String id, ArrayList<MediaInfo> infos, MediaInfo i)
    {
        Intent intent = new Intent(act, ImageBroseManagerAct.class);
        intent.putExtra("param_1", id);
        intent.putExtra("param_2", type);
        intent.putExtra("param_3", infos);
        intent.putExtra("param_4", i);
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
        setContentView(R.layout.image_brose_manager_act);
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
        tv_page = (TextView) findViewById(R.id.image_brose_tv);
        tv_delete = (TextView) findViewById(R.id.image_brose_tv_delete);
        tv_title = (TextView) findViewById(R.id.image_brose_manager_tv_title);
    }

    @Override
    protected void setListener()
    {
        setOnclickListener(this, R.id.image_brose_rl_back, R.id.image_brose_tv_delete);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.image_brose_rl_back)
        {
            finish();
        } else if (id == R.id.image_brose_tv_delete)
        {
            // The request runs only from the positive button; the negative button just closes the
            // dialog.
            new OarageAlertDialog(this).builder().setTitle("删除图片")
                    .setMsg("是否确定删除？")
                    .setPositiveButton("是", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            removeMedia();
                        }
                    })
                    .setNegativeButton("否", null).show();
        }
    }

    @Override
    protected void processLogic()
    {
        mId = ActUtil.getString(this, "param_1");
        // A missing type falls back to TYPE_BUILD, which picks the building remove endpoint.
        mType = getIntent().getIntExtra("param_2", TYPE_BUILD);
        mInfos = (ArrayList<MediaInfo>) getIntent().getSerializableExtra("param_3");
        // An empty list leaves nothing to show or delete, so the screen closes before any view is
        // set up.
        if (mInfos == null || mInfos.size() <= 0)
        {
            finish();
            return;
        }
        MediaInfo mCurrentInfo = (MediaInfo) getIntent().getSerializableExtra("param_4");
        // The start image is found with MediaInfo's equals. If nothing matches, paging starts at
        // the first image.
        if (mCurrentInfo != null && mInfos.contains(mCurrentInfo))
        {
            mIndex = mInfos.indexOf(mCurrentInfo);
        } else
        {
            mIndex = 0;
        }
        mIndex = mIndex < mInfos.size() ? mIndex : 0;

        tv_page.setText(mIndex + 1 + " / " + mInfos.size());
        // Sets the title for the start page here, because the page listener only fires on later
        // changes.
        setImageTitle();

        ViewPager pager = (ViewPager) findViewById(R.id.image_brose_viewpager);
        pager.setAdapter(new ImageAdapter(this));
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
                // mIndex must follow the visible page so delete acts on the image on screen.
                mIndex = position;
                tv_page.setText((position + 1) + " / " + mInfos.size());
                setImageTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    private void setImageTitle()
    {
        // Hidden first so a page without a title does not keep the previous page's text.
        tv_title.setVisibility(View.GONE);
        // The bounds check keeps mInfos.get from failing after deletions shrink the list.
        if (mIndex >= 0 && mInfos.size() > 0 && mIndex < mInfos.size())
        {
            MediaInfo info = mInfos.get(mIndex);
            if (info != null)
            {
                // Only a non-empty multimediaTitle makes the title visible.
                if (!TextUtils.isEmpty(info.multimediaTitle))
                {
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(BaseUtil.getStringValue(info.multimediaTitle));
                }
            }

        }
    }

    private class ImageAdapter extends PagerAdapter
    {

        private LayoutInflater inflater;
        private Context mContext;

        /**
         * Pages are inflated with the activity's inflater; Glide loads go through the context
         * given here.
         */
        ImageAdapter(Context cx)
        {
            mContext = cx;
            inflater = LayoutInflater.from(ImageBroseManagerAct.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return mInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            View imageLayout = inflater.inflate(R.layout.image_brose_item, view, false);
            assert imageLayout != null;
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image_brose_item_iv);
            imageView.enable();

            // Loads the original-size media path through GlideUtils.load43 into the zoomable view.
            String url = Config.getImageOrVideoPath(mInfos.get(position).multimediaOriginal);
            GlideUtils.load43(mContext, url, imageView);

            // The inflated layout is both the child view and the page key that isViewFromObject
            // compares.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // No state is saved, so a restored pager rebuilds pages from mInfos.
            return null;
        }
    }

    /**
     * Called after an entry has been removed. It clamps mIndex to the shorter list and rebuilds
     * the pager with a new adapter so every page is built again from the current list.
     */
    private void updateDatas()
    {
        if (mInfos != null && mInfos.size() > 0)
        {
            // Clamps to the new last index. For example, deleting index 2 of 3 leaves 2 items, so
            // mIndex drops to 1 and the counter reads "2 / 2".
            if (mIndex >= mInfos.size()) mIndex = mInfos.size() - 1;
            mIndex = mIndex < 0 ? 0 : mIndex;

            tv_page.setText(mIndex + 1 + " / " + mInfos.size());
            setImageTitle();

            ViewPager pager = (ViewPager) findViewById(R.id.image_brose_viewpager);
            pager.setAdapter(new ImageAdapter(ImageBroseManagerAct.this));
            // The new adapter starts at page 0, so the clamped index is applied again.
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
                    mIndex = position;
                    tv_page.setText((mIndex + 1) + " / " + mInfos.size());
                    setImageTitle();
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });
        } else
        {
            // the pager still shows the removed picture: tell it, or its next layout throws
            ((ViewPager) findViewById(R.id.image_brose_viewpager)).getAdapter().notifyDataSetChanged();
            // Runs once the last image is gone, so the viewer closes instead of showing an empty
            // pager.
            finish();
        }
    }

    public void removeMedia()
    {
        // Nothing is sent without an owner id or while mIndex is outside the list.
        if (TextUtils.isEmpty(mId) || mIndex < 0 || mIndex >= mInfos.size()) return;
        MediaInfo mediaInfo = mInfos.get(mIndex);
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.multimediaId)) return;
        // Default endpoint for types with no case of their own.
        String url = "%s/unit/manager/enterprise/media/remove";
        Map<String, String> map = new HashMap<>();
        // mediaId is sent for every type; the switch only adds the owner key and changes the path.
        map.put("mediaId", mediaInfo.multimediaId);
        switch (mType)
        {
            case TYPE_INST:
                url = "%s/unit/manager/inst/media/remove";
                map.put("instId", mId);// was "enterpriseId"; the upload names the key part by instId
                break;
            case TYPE_UNIT:
                url = "%s/unit/manager/enterprise/media/remove";
                map.put("enterpriseId", mId);
                break;
            case TYPE_WATER:
                url = "%s/water/naturalwater/media/delete";
                map.put("naturalWaterId", mId);
                break;
            case TYPE_HYDRANT:
                url = "%s/water/firehydrant/media/delete";
                map.put("id", mId);
                break;
            case TYPE_BUILD:
                url = "%s/unit/manager/building/media/remove";
                map.put("buildingId", mId);// was "building"; the upload names it buildingId
                break;
            case TYPE_DANGER:
                url = "%s/unit/manager/chemical/media/remove";
                map.put("enterpriseId", mId);
                break;
            default:
                break;
        }
        // Config.getRealURL takes the path template with its leading %s. The callback runs only on
        // success, and a failed request leaves the list untouched.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, url), map,
                new LoadingCallback<BaseResult>(this, true, null)
                {
                    @Override
                    public void success(BaseResult result)
                    {
                        // Removing before updateDatas means the clamp sees the shorter list.
                        mInfos.remove(mIndex);
                        updateDatas();
                        // notify other screens of the updated media list
                        Intent intent = new Intent("key_action");
                        // The list sent is the one after removal, and it is empty when the last
                        // image was deleted. The broadcast is still sent if updateDatas has
                        // already called finish.
                        intent.putExtra("key_param", mInfos);
                        sendBroadcast(intent);
                    }
                });
    }
}
