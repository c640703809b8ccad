/*
 * Builds the app's folder layout on external storage and hands out timestamped file names inside
 * it. initBasePath appends the app folder to PATH_ROOT and derives every other path from that.
 * initPath runs initBasePath and then creates each folder that is missing. The derived path fields
 * stay null until one of these has run, so getVideoPath and the image-path getters must be called
 * after it.
 */
package cc.xf119.lib.base;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiskManager {

    /**
     * Starts as the external storage root. initBasePath appends to it in place, so each extra call
     * nests the app folder one level deeper.
     */
    public static String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String PATH_CACHE;
    public static String PATH_IMAGE;
    public static String PATH_IMAGE2;
    public static String PATH_VIDEO;
    public static String APK_PATH;

    public static String PATH_HEAD;
    public static String PATH_TEMP;

    public static String PATH_ERROR;

    public static String PATH_DEVICE;
    public static String PATH_DEVICE_IMAGE;
    public static String PATH_DEVICE_VIDEO;

    public static final String EXT_IMAGE = ".jpg";
    public static final String EXT_VIDEO = ".mp4";

    /**
     * The pattern gives names that sort by time and contain no colons or spaces. Two calls in the
     * same second produce the same name.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    public static void initBasePath() {
        String path;
        if ("com.bodtec.fire".equals("cc.xf119.control")){
            path = "/AcmeControl/" ;
        } else {
            path = "/AcmeFire/";
        }
        PATH_ROOT += path;
        PATH_CACHE = PATH_ROOT + "cache/";
        PATH_IMAGE = PATH_ROOT + "photo/";
        PATH_IMAGE2 = PATH_ROOT + "指尖战勤/";
        PATH_VIDEO = PATH_ROOT + "video/";
        APK_PATH = PATH_ROOT + "/version/";

        // head.png and temp.png are file paths rather than folders, so initPath does not create
        // them.
        PATH_HEAD = PATH_ROOT + "head.png";
        PATH_TEMP = PATH_ROOT + "temp.png";
        PATH_ERROR = PATH_ROOT + "error/";

        PATH_DEVICE = PATH_ROOT + "device/";
        PATH_DEVICE_IMAGE= PATH_DEVICE + "images/";
        PATH_DEVICE_VIDEO = PATH_DEVICE + "videos/";
    }

    /**
     * Creates folders one level at a time with mkdir, which needs the parent to exist. That is why
     * root comes before its children, and PATH_DEVICE before its images/ and videos/ folders. A
     * folder that already exists counts as success. The result is true only when every mkdir that
     * ran succeeded, and one failure does not stop the later folders from being tried.
     */
    public static boolean initPath() {
        initBasePath();

        boolean r0, r1, r2, r3, r4, r5, r6, r7, r8, r9;
        r0 = r1 = r2 = r3 = r4 = r5 = r6 = r7 = r8 = r9 = true;
        File file = new File(PATH_ROOT);
        if (!file.exists()) {
            r0 = file.mkdir();
        }
        file = new File(PATH_CACHE);
        if (!file.exists()) {
            r1 = file.mkdir();
        }
        file = new File(PATH_IMAGE);
        if (!file.exists()) {
            r2 = file.mkdir();
        }
        file = new File(PATH_VIDEO);
        if (!file.exists()) {
            r3 = file.mkdir();
        }
        file = new File(APK_PATH);
        if (!file.exists()) {
            r4 = file.mkdir();
        }
        file = new File(PATH_ERROR);

        if (!file.exists()) {
            r5 = file.mkdir();
        }
        file = new File(PATH_IMAGE2);
        if (!file.exists()) {
            r6 = file.mkdir();
        }
        file = new File(PATH_DEVICE);
        if (!file.exists()) {
            r7 = file.mkdir();
        }
        file = new File(PATH_DEVICE_IMAGE);
        if (!file.exists()) {
            r8 = file.mkdir();
        }
        file = new File(PATH_DEVICE_VIDEO);
        if (!file.exists()) {
            r9 = file.mkdir();
        }
        return r0 && r1 && r2 && r3 && r4 && r5 && r6&&r7&&r8&&r9;
    }

    public static String getVideoPath() {
        StringBuffer sb = new StringBuffer(PATH_VIDEO);
        // Yields PATH_VIDEO, then the current time in the sdf pattern, then .mp4. The file itself
        // is not created.
        sb.append(sdf.format(new Date())).append(EXT_VIDEO);
        return sb.toString();
    }

    public static String getImagePath() {
        StringBuffer sb = new StringBuffer(PATH_IMAGE);
        sb.append(sdf.format(new Date())).append(EXT_IMAGE);
        return sb.toString();
    }
    /**
     * Uses the same naming as getImagePath, but under the PATH_IMAGE2 folder.
     */
    public static String getImagePath2() {
        StringBuffer sb = new StringBuffer(PATH_IMAGE2);
        sb.append(sdf.format(new Date())).append(EXT_IMAGE);
        return sb.toString();
    }
}
