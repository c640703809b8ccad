package cc.xf119.lib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.xf119.lib.base.Config;
import cc.xf119.lib.utils.GlideUtils;

import java.io.File;

/**
 * ImageView that loads its picture from a URL, an OSS key or a local file path.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        // A local file is loaded as it is; anything else goes through the OSS/URL resolution.
        String path = new File(url).exists() ? url : Config.getImageOrVideoPath(url);
        GlideUtils.load(getContext(), path, this);
    }
}
