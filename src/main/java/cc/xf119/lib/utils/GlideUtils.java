/*
 * Wraps Glide requests so that each public loader first asks canLoad whether the context can still
 * take a request, then builds one with cross-fade and a placeholder drawable that is also shown on
 * error. The loaders differ only in how the picture is cropped or transformed and in which
 * placeholder they show. Rounded corners come from the nested GlideRoundTransform, which is
 * chained after a centre crop.
 */
package cc.xf119.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import cc.xf119.lib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Loads images (URL or local path) into ImageViews: plain, 4:3 / 4:5 placeholders, circle, round
 * corners.
 */
public class GlideUtils {

    /**
     * A destroyed activity can no longer load (Glide throws); late callbacks are dropped.
     */
    private static boolean canLoad(Context context, ImageView iv) {
        // A null context or view leaves nothing to load into; a non-Activity context, such as the
        // application context, is always accepted.
        if (context == null || iv == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            // isFinishing also catches an activity that is closing but not yet destroyed.
            return !act.isFinishing() && !act.isDestroyed();
        }
        return true;
    }

    public static void load(Context context, String url, ImageView iv) {
        if (!canLoad(context, iv)) return;
        // No crop is applied here, so the image keeps the view's own scale type.
        Glide.with(context).load(url).crossFade().placeholder(R.drawable.loading_4x3).error(R.drawable.loading_4x3).into(iv);
    }

    public static void load43(Context context, String url, ImageView iv) {
        if (!canLoad(context, iv)) return;
        Glide.with(context).load(url).centerCrop().crossFade().placeholder(R.drawable.loading_4x3).error(R.drawable.loading_4x3).into(iv);
    }

    public static void load45(Context context, String url, ImageView iv) {
        if (!canLoad(context, iv)) return;
        Glide.with(context).load(url).centerCrop().crossFade().placeholder(R.drawable.loading_4x5).error(R.drawable.loading_4x5).into(iv);
    }

    public static void showCircle(Context context, String url, ImageView iv) {
        if (!canLoad(context, iv)) return;
        Glide.with(context).load(url).transform(new GlideCircleTransform(context)).crossFade()
                .placeholder(R.drawable.loading_circle).error(R.drawable.loading_circle).into(iv);
    }

    /**
     * @param dp corner radius in dp
     */
    public static void showRound(Context context, String url, ImageView iv, int dp) {
        if (!canLoad(context, iv)) return;
        // CenterCrop runs first, so the corners are rounded on the cropped bitmap that fits the
        // view, not on the full source.
        Glide.with(context).load(url).transform(new CenterCrop(context), new GlideRoundTransform(context, dp)).crossFade()
                .placeholder(R.drawable.loading_4x3).error(R.drawable.loading_4x3).into(iv);
    }

    private static class GlideRoundTransform extends BitmapTransformation {
        /**
         * Corner radius in pixels, fixed at construction.
         */
        private float radius;

        GlideRoundTransform(Context context, int dp) {
            super(context);
            // dp scaled by screen density: 4 dp at density 3 gives a 12 px radius.
            radius = context.getResources().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            if (source == null) {
                return null;
            }
            // The pool-or-allocate step is the same as in GlideCircleTransform; the output keeps
            // the source size.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The rounded rectangle covers the whole bitmap, so only the four corners turn
            // transparent.
            canvas.drawRoundRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The rounded radius is part of the cache id, so different radii do not share cached
            // bitmaps; radii that round to the same whole pixel do, e.g. 12.0 and 12.4 both end in
            // "GlideRoundTransform12".
            return getClass().getName() + Math.round(radius);
        }
    }
}
