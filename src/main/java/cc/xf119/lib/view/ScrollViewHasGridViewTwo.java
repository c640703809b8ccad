package cc.xf119.lib.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The detail screens' ScrollView; reports scroll offsets like ScrollViewHasGridViewOne.
 */
public class ScrollViewHasGridViewTwo extends ScrollViewHasGridViewOne {

    public ScrollViewHasGridViewTwo(Context context) {
        super(context);
    }

    public ScrollViewHasGridViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
