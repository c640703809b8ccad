/*
 * Handles camera photos as files. takePhoto creates an empty JPEG named by a timestamp, hands its
 * Uri to the camera app and returns its path, so the caller can process the file after request 200
 * returns. getSmallImagePath then decodes it subsampled, shrinks the longest side to at most 1280,
 * turns it upright from the EXIF orientation and saves a quality-80 JPEG beside the original.
 * galleryAddPic and deleteTempFile each act on one path and skip empty or missing ones.
 */
package cc.xf119.lib.libs.takePicture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cc.xf119.lib.base.DiskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera shots and their files: take a photo into a temp file (request 200), make a smaller,
 * upright JPEG copy for upload, tell the gallery, delete temp files.
 */
public class PictureUtil {

    private static final int REQUEST_TAKE_PHOTO = 200;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Starts the camera for result (request 200) writing into a new temp JPEG; returns its path,
     * or "" when no file could be made.
     */
    public static String takePhoto(Activity activity) {
        File file = createImageFile(activity, "IMG_");
        // The camera is not started when no file could be made.
        if (file == null) return "";
        Uri uri;
        try {
            // A content Uri from the app's FileProvider lets the camera app write into this file
            // under the granted permissions.
            uri = FileProvider.getUriForFile(activity, "com.bodtec.fire.fileprovider", file);
        } catch (IllegalArgumentException e) {
            // a folder the provider does not share
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        // The path is returned as soon as the camera starts; the file stays empty until the camera
        // app writes the shot.
        return file.getAbsolutePath();
    }

    public static void galleryAddPic(Context context, String path) {
        if (TextUtils.isEmpty(path)) return;
        File f = new File(path);
        // A missing file is skipped, since the scanner would have nothing to index.
        if (!f.exists()) return;
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(f));
        context.sendBroadcast(intent);
    }

    /**
     * Writes a reduced (longest side ≤ 1280), upright JPEG copy of the picture and returns its
     * path; "" when the file cannot be read.
     */
    public static String getSmallImagePath(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) return "";
        Bitmap bm = getSmallBitmap(filePath);
        if (bm == null) return "";
        // Rotation comes after downscaling, so the bitmap being rotated is at most 1280 on its
        // long side.
        bm = rotateBitmap(bm, readPictureDegree(filePath));
        File dir = new File(filePath).getParentFile();
        // Only the last extension is stripped: IMG_1.jpg becomes small_IMG_1.jpg in the same
        // folder, and a name without a dot just gains small_ and .jpg.
        File out = new File(dir, "small_" + new File(filePath).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        return saveBitmap(bm, out.getAbsolutePath()) ? out.getAbsolutePath() : "";
    }

    public static void deleteTempFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    private static File createImageFile(Context context, String prefix) {
        String dirPath = DiskManager.PATH_IMAGE;
        // The folder falls back from the configured image path, to the app's external files
        // folder, to its internal files folder, whenever the previous one is unavailable or cannot
        // be created.
        File dir = dirPath != null ? new File(dirPath) : context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getFilesDir();
        }
        // Milliseconds in the name keep two shots taken in the same second apart.
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try {
            // The file is created up front so the path exists before the camera writes; a file of
            // the same name that already exists is reused as it is.
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        int longest = Math.max(options.outWidth, options.outHeight);
        // The sample size doubles while halving again would still leave at least 1280 on the long
        // side. For 4000x3000, 2000 ≥ 1280 gives 2, then 1000 < 1280 stops, so the decode is
        // 2000x1500.
        while (longest / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        if (bm == null) return null;
        longest = Math.max(bm.getWidth(), bm.getHeight());
        // Decoder subsampling only reaches powers of two, so an exact scale finishes the job:
        // 2000x1500 times 0.64 gives 1280x960.
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
            // The larger bitmap is freed unless createScaledBitmap returned the same object.
            if (scaled != bm) bm.recycle();
            bm = scaled;
        }
        return bm;
    }

    private static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only plain 90, 180 and 270 degree rotations are handled; flipped, unknown or
            // unreadable orientations yield 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    private static Bitmap rotateBitmap(Bitmap bm, int degree) {
        if (degree == 0) return bm;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        // As with scaling, the source is recycled only when a new bitmap was made.
        if (rotated != bm) bm.recycle();
        return rotated;
    }

    private static boolean saveBitmap(Bitmap bm, String path) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            // A false from compress makes the save fail, and getSmallImagePath then returns "".
            return bm.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
