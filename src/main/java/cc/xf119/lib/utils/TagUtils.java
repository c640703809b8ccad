/*
 * Stores a selection mode, single (0) or multiple (1), and a caller-supplied list of selected
 * keys, kept by reference.
 */
package cc.xf119.lib.utils;

import java.util.List;

public class TagUtils {

    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MUITL = 1;

    private int mType;
    private List<String> mSelectedKeys;

    public TagUtils(int type, List<String> selectedKeys) {
        mType = type;
        mSelectedKeys = selectedKeys;
    }


}
