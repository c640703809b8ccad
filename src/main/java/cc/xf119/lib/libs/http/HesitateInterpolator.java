/*
 * Maps animation progress to an eased value: a square-root rise to 0.5 at the midpoint, then a
 * mirrored square-root approach to 1.
 */
package cc.xf119.lib.libs.http;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {
    private static double POW = 0.5;

    @Override
    public float getInterpolation(float input) {
        return (double) input < 0.5D?0.5F * (float)Math.pow((double)(2.0F * input), POW):(float)Math.pow((double)(2.0F * (1.0F - input)), POW) * -0.5F + 1.0F;
    }
}
