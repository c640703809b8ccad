/*
 * Static helpers that turn epoch timestamps into display text, format distances and numbers, list
 * quarters, read query strings, pick building ids and names, open media, place calls, upload files
 * to OSS and start APK installs. Date formatting reuses the shared static SimpleDateFormat fields,
 * and the parsers mostly catch their own exceptions and return "" or 0. Media methods resolve
 * stored names through Config.getImageOrVideoPath. They then choose an http URI, a FileProvider
 * content URI on API 24 and above, or a plain file URI on older devices.
 */
package cc.xf119.lib.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import cc.xf119.lib.act.home.ImageBroseAct;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.bean.QuarterBean;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 消防公用类
 */
public class BaseUtil {
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private static SimpleDateFormat shortDateSdf = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat shortTimeSdf = new SimpleDateFormat("HH:mm");
    /**
     * The three formatters getTimeStr picks from: time only for today, month-day plus time for
     * another day this year, and the full date for other years.
     */
    private static final SimpleDateFormat sdf_day = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat sdf_year = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat sdf_all = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat sdf_all_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Expects epoch milliseconds as text, possibly with a fractional part; empty, non-numeric or
     * non-positive input gives "" because the catch leaves result unchanged.
     */
    public static String getTimeStr(String time) {
        String result = "";
        try {
            if (TextUtils.isEmpty(time)) return result;

            // Cutting at the first dot lets doubles serialized as text parse as a long, e.g.
            // "1500.25" becomes "1500".
            if (time.contains(".")) time = time.substring(0, time.indexOf("."));
            long longTime = Long.parseLong(time);
            if (longTime <= 0) return "";

            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            int nowYear = now.get(Calendar.YEAR);
            int nowMonth = now.get(Calendar.MONTH);
            int nowDay = now.get(Calendar.DATE);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longTime);
            int cYear = c.get(Calendar.YEAR);
            int cMonth = c.get(Calendar.MONTH);
            int cDay = c.get(Calendar.DATE);
            // Today requires year, month and day to match; an earlier day of the same year falls
            // to the month-day format.
            if (nowYear == cYear) {
                if (nowMonth == cMonth && nowDay == cDay) result = sdf_day.format(c.getTime());
                else result = sdf_year.format(c.getTime());
            } else {
                result = sdf_all.format(c.getTime());
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Same dot truncation as getTimeStr, formatted yyyy-MM-dd; there is no empty check, but null
     * or bad input still ends in the catch and returns "".
     */
    public static String getShortDate(String time) {
        String result = "";
        try {
            if (time.contains(".")) time = time.substring(0, time.indexOf("."));
            long longTime = Long.parseLong(time);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longTime);
            result = shortDateSdf.format(c.getTime());
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Whole seconds between the two millisecond values, truncated and order-independent, e.g.
     * (3500, 1000) gives 2.
     */
    public static long getTimeInterval(long startTime, long endTime) {
        return (Math.abs(endTime - startTime) / 1000);
    }

    /**
     * Same parsing as getShortDate, but only HH:mm of the timestamp is kept.
     */
    public static String getShortTime(String time) {
        String result = "";
        try {
            if (time.contains(".")) time = time.substring(0, time.indexOf("."));
            long longTime = Long.parseLong(time);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longTime);
            result = shortTimeSdf.format(c.getTime());
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 实现标准时间格式返回
     */
    public static String getStandardDate(String timeStr) {
        // timeStr holds seconds, not milliseconds: it is scaled by 1000 before being subtracted
        // from the current time, and a non-numeric value throws.
        StringBuffer sb = new StringBuffer();
        long t = Long.parseLong(timeStr);
        long time = System.currentTimeMillis() - (t * 1000);
        // The seconds value uses integer division, while minute, hour and day divide by a float
        // and round up. At 90,000 ms elapsed, mill is 90, minute is 2, and hour and day are 1. The
        // chain below therefore yields "2分钟".
        long mill = (long) Math.ceil(time / 1000);//秒前
        long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
        long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
        long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

        // Each tier fires only when its rounded-up count exceeds 1. At exactly 3,600,000 ms, hour
        // is 1 and minute is 60, so the minute branch writes "1小时"; at exactly 24 hours, day is 1
        // and hour is 24, giving "1天".
        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            if (mill == 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }
        } else {
            // One second or less elapsed, or a timestamp in the future, makes every count at most
            // 1 and lands here.
            sb.append("刚刚");
        }

        // Only the elapsed forms get the "ago" suffix; "刚刚" stays bare.
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }


    /**
     * 返回两个时间之间的时长
     */
    public static String getTimeDuration(long time1, long time2) {
        if (time1 == 1503920049000L) {
            Log.e("Debug", "aaa");
        }
        // Same tiering as getStandardDate, but on time2 minus time1 in milliseconds, with no
        // suffix. A difference of one second or less, or a negative one, returns "" because there
        // is no final else.
        StringBuffer sb = new StringBuffer();
        long time = time2 - time1;
        long mill = (long) Math.ceil(time / 1000);//秒
        long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟
        long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
        long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天

        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            if (mill == 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for non-positive times instead of the epoch date.
     */
    private static Date longToDate(long time) {
        Date result = null;
        if (time > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            result = c.getTime();
        }
        return result;
    }

    /**
     * Splits t2 minus t1 into days, hours, minutes and seconds and skips zero parts. For example,
     * 90,061,000 ms gives "1天1小时1分1秒", and 3,600,000 gives "1小时". Negative or sub-second
     * differences give "".
     */
    public static String getDatePoor(long t1, long t2) {
        String s = "";
        try {
            long diff = t2 - t1;
            // 86,400,000 still fits in an int, so the multiplication is exact before widening to
            // long.
            long nd = 1000 * 24 * 60 * 60;
            long nh = 1000 * 60 * 60;
            long nm = 1000 * 60;
            long ns = 1000;
            long day = diff / nd;
            long hour = diff % nd / nh;
            long min = diff % nd % nh / nm;
            long sec = diff % nd % nh % nm / ns;
            StringBuffer sb = new StringBuffer("");
            if (day > 0) {
                sb.append(day).append("天");
            }
            if (hour > 0) {
                sb.append(hour).append("小时");
            }
            if (min > 0) {
                sb.append(min).append("分");
            }
            if (sec > 0) {
                sb.append(sec).append("秒");
            }
            s = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Appends the text to the same log file as WriteTxtFile.
     */
    public static void printTime(String s) {
        WriteTxtFile(s);
    }

    /**
     * Appends each entry followed by blank lines to fightJoin.log under DiskManager.PATH_ROOT;
     * failures such as a missing directory are swallowed.
     */
    public static void WriteTxtFile(String strcontent) {
        //每次写入时，都换行写
        String strContent = strcontent + "\n\n\n";
        try {
            File file = new File(DiskManager.PATH_ROOT + "fightJoin.log");
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // Seeking to the current length makes the "rw" handle append instead of
                // overwriting from the first byte.
                raf.seek(file.length());
                // getBytes uses the platform default charset.
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * "1" or "1.0" maps to the first label and any other non-empty value to the second; empty
     * input gives "".
     */
    public static String getShapeStr(String s) {
        String result = "";
        if (TextUtils.isEmpty(s)) return result;

        if (s.contains(".")) s = s.substring(0, s.indexOf("."));
        result = "1".equals(s) ? "支状(1.0)" : "环状(1.5)";
        return result;
    }

    /**
     * Input is kilometers: values above 1 keep km, others are shown as meters, e.g. "2.5" gives
     * "2.50km" and "1" gives "1000.00m"; non-numeric text throws.
     */
    public static String switchDistance(String d) {
        String result = "";
        if (TextUtils.isEmpty(d)) result = "0.00km";
        else {
            double v = Double.parseDouble(d);
            DecimalFormat df = new DecimalFormat("#0.00");
            if (v > 1) {
                result = df.format(v) + "km";
            } else {
                result = df.format(v * 1000) + "m";
            }
        }

        return result;
    }
    /**
     * Input is meters and the result is kilometers with no unit, e.g. "1500" gives "1.50";
     * non-numeric text throws.
     */
    public static String switchDistanceKm(String d) {
        String result = "";
        if (TextUtils.isEmpty(d)) result = "0.00";
        else {
            double v = Double.parseDouble(d);
            v = v / 1000;
            DecimalFormat df = new DecimalFormat("#0.00");
            result = df.format(v);
        }

        return result;
    }

    /**
     * Unparsable text leaves v at 0 and yields "0.00"; the "#0.00" pattern keeps a leading zero,
     * so 0.5 gives "0.50".
     */
    public static String formatDouble(String d) {
        String result = "";
        if (TextUtils.isEmpty(d)) result = "0.00";
        else {
            double v = 0;
            try {
                v = Double.parseDouble(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            result = df.format(v);
        }
        return result;
    }

    /**
     * Formats through the number's string form to two decimals, e.g. 3.14159 gives "3.14".
     */
    public static String formatDouble(double d) {
        String ds = "" + d;
        String result = "";
        if (TextUtils.isEmpty(ds)) result = "0.00";
        else {
            double v = 0;
            try {
                v = Double.parseDouble(ds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            result = df.format(v);
        }
        return result;
    }

    /**
     * One decimal place, e.g. "7" gives "7.0"; empty or unparsable input gives "0.0".
     */
    public static String formatDoubleWithOnePoint(String d) {
        String result = "";
        if (TextUtils.isEmpty(d)) result = "0.0";
        else {
            double v = 0;
            try {
                v = Double.parseDouble(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DecimalFormat df = new DecimalFormat("#0.0");
            result = df.format(v);
        }
        return result;
    }

    /**
     * Treats the input as a fraction, e.g. "0.1234" gives "12.34%". Empty input returns "0.00"
     * without a percent sign, while unparsable text returns "0.00%".
     */
    public static String formatPercentDouble(String d) {
        String result = "";
        if (TextUtils.isEmpty(d)) result = "0.00";
        else {
            double v = 0;
            try {
                v = Double.parseDouble(d) * 100;
            } catch (Exception e) {
                e.printStackTrace();
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            result = df.format(v) + "%";
        }
        return result;
    }

    /**
     * Lists (year, quarter) pairs in order, from the quarter containing month minM of year minY up
     * to and including the current quarter. Suppose minY is last year and minM is 8. The list
     * starts with that year's quarters 3 and 4, then runs from quarter 1 to the current quarter of
     * this year. A minY after the current year gives an empty list.
     */
    public static ArrayList<QuarterBean> getQuarterBeans(int minY, int minM) {
        ArrayList<QuarterBean> result = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        Date now = new Date();
        c.setTime(now);
        int maxY = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, while getQuarter expects months 1 to 12.
        int maxM = c.get(Calendar.MONTH) + 1;
        int maxQ = getQuarter(maxM);

        int minQ = getQuarter(minM);
        for (int i = minY; i <= maxY; i++) {
            if (i == minY) {
                // When minY is the current year, the upper bound is maxQ, so only quarters from
                // minQ to now are added.
                for (int j = minQ; j <= (i == maxY ? maxQ : 4); j++) {
                    result.add(new QuarterBean(i, j));
                }
            } else if (i == maxY) {
                for (int j = 1; j <= maxQ; j++) {
                    result.add(new QuarterBean(i, j));
                }
            } else {
                for (int j = 1; j <= 4; j++) {
                    result.add(new QuarterBean(i, j));
                }
            }
        }

        return result;
    }

    /**
     * Months 1–3 map to 1, 4–6 to 2, 7–9 to 3 and above 9 to 4; zero or negative values also give
     * 1.
     */
    public static int getQuarter(int m) {
        int result = 1;
        if (m > 9) result = 4;
        else if (m > 6) result = 3;
        else if (m > 3) result = 2;

        return result;
    }

    /**
     * Reads key=value pairs after the first '?', e.g. "x?id=5&t=a" gives {id=5, t=a}. Without a
     * '?', indexOf returns -1 and the whole string is parsed. Values are not URL-decoded, and a
     * later duplicate key overwrites an earlier one.
     */
    public static HashMap<String, String> getQRMap(String str) {
        HashMap<String, String> result = new HashMap<>();
        int index = str.indexOf("?");
        String str2 = str.substring(index + 1);
        String[] array = str2.split("&");
        for (String s : array) {
            String[] array2 = s.split("=");
            // Parts without exactly one '=', such as "flag" or "a=b=c", are dropped.
            if (array2.length == 2) {
                result.put(array2[0], array2[1]);
            }
        }
        return result;
    }

    /**
     * Prefers buildingId, falls back to geoId, and returns "" for a null info.
     */
    public static String getBuildId(BuildInfo info) {
        String result = "";
        if (info != null) {
            if (!TextUtils.isEmpty(info.buildingId)) result = info.buildingId;
            else if (!TextUtils.isEmpty(info.geoId)) result = info.geoId;
        }

        // The current-location marker and the ID_WX_USER-prefixed ids are mapped to "", so callers
        // get no id for them.
        if (result.equals("ID_CURRENT_LOCATION") || result.startsWith("ID_WX_USER")) {
            result = "";
        }
        return result;
    }

    /**
     * Prefers buildingName, falls back to geoTitle; null info or both empty gives "".
     */
    public static String getBuildName(BuildInfo info) {
        String result = "";
        if (info != null) {
            if (!TextUtils.isEmpty(info.buildingName)) result = info.buildingName;
            else if (!TextUtils.isEmpty(info.geoTitle)) result = info.geoTitle;
        }
        return result;
    }

    /**
     * Any coordinate at or below zero is treated as missing and gives "0.00m". Otherwise the
     * kilometer distance from getDistance goes to switchDistance, which expects kilometers.
     */
    public static String getRealDistance(double startLat, double startLng, double endLat, double endLng) {
        String distanceStr = "0.00m";
        if (startLat > 0 && startLng > 0 && endLat > 0 && endLng > 0) {
            double distance = BaseUtil.getDistance(new LatLng(startLat, startLng), new LatLng(endLat, endLng));

            distanceStr = BaseUtil.switchDistance(distance + "");
        }
        return distanceStr;
    }

    /**
     * Divides DistanceUtil's result by 1000 so callers such as getRealDistance receive the
     * kilometer value switchDistance expects.
     */
    public static double getDistance(LatLng start, LatLng end) {
        return DistanceUtil.getDistance(start, end) / 1000;
    }

    public static void playVideo(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;

        Uri uri;
        if (url.startsWith("http")) {
            uri = Uri.parse(url);
        } else if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.bodtec.fire.fileprovider", new File(url));
        } else {
            uri = Uri.fromFile(new File(url));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/mp4");
        // Lets the receiving player read the content URI; startActivity throws if no app handles
        // the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Case-insensitive check for an "MP4" ending only; empty or null text is not a video.
     */
    public static boolean isVideo(String c) {
        boolean result = false;
        if (!TextUtils.isEmpty(c) && c.toUpperCase(Locale.getDefault()).endsWith("MP4")) result = true;
        return result;
    }
    /**
     * Keeps only entries whose original name ends in JPG, JPEG, PNG or BMP, in list order, and
     * resolves each through Config.getImageOrVideoPath. Videos and empty names are skipped, and a
     * null list gives an empty result.
     */
    public static ArrayList<String> getUrlList(List<MediaInfo> infos) {
        ArrayList<String> urls = new ArrayList<>();
        if (infos != null && infos.size() > 0) {
            for (MediaInfo mi : infos) {
                if (!TextUtils.isEmpty(mi.multimediaOriginal)) {
                    if (mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("JPG") ||
                            mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("JPEG") ||
                            mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("PNG") ||
                            mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("BMP")) {
                        urls.add(Config.getImageOrVideoPath(mi.multimediaOriginal));
                    }
                }
            }
        }

        return urls;
    }

    /**
     * Returns silently unless the tag has a current item and a non-empty list. A video is played
     * directly. Otherwise the viewer gets every image URL plus the current one, resolved the same
     * way so it can be found in the list.
     */
    public static void openPicOrVideo(Context context, MediaTag t) {
        if (t == null || t.mCurrent == null || t.mList == null || t.mList.size() <= 0) return;
        MediaInfo current = t.mCurrent;

        if (isVideo(current.multimediaOriginal)) {
            playVideo(context, Config.getImageOrVideoPath(current.multimediaOriginal));
        } else {
            ArrayList<String> urlList = getUrlList(t.mList);

            ImageBroseAct.show(context,urlList,Config.getImageOrVideoPath(current.multimediaOriginal));
        }
    }

    /**
     * Acts only when CALL_PHONE is already granted; otherwise it does nothing and requests
     * nothing. The dialog shows the number, and its positive button starts ACTION_CALL directly.
     */
    public static void callPhone(Context context, String phoneNumber){
        if (TextUtils.isEmpty(phoneNumber)) return;

        if (ActivityCompat.checkSelfPermission(context,Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED) {
            new OarageAlertDialog(context).builder().setMsg(phoneNumber)
                    .setPositiveButton("呼叫", v -> context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber))))
                    .setNegativeButton("取消", null).show();
        }
    }

    /**
     * Null or empty input gives defaultValue. Otherwise the text is trimmed and every '\r'
     * removed, so an all-space string returns "" rather than the default.
     */
    public static String getStringValue(String str, String defaultValue) {
        String result = defaultValue;
        if (!TextUtils.isEmpty(str)) result = str.trim().replaceAll("\r", "");
        return result;
    }

    public static String getStringValue(String str) {
        return getStringValue(str, "");
    }

    /**
     * Builds the key app/<yyyyMMdd>/<uuid>/$$$<width>_<height>.jpg. The file is fully decoded only
     * to read its size, and an undecodable path gives 0_0.
     */
    public static String getOSSImageObjectId(String path) {
        int width = 0;
        int height = 0;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        String objectId = "app/" + sdf2.format(new Date()) + "/" + UUID.randomUUID() + "/$$$" + width + "_" + height + ".jpg";
        return objectId;
    }

    /**
     * Same date and UUID prefix as image keys, ending in .mp4 with no size part.
     */
    public static String getOSSVideoObjectId() {
        String objectId = "app/" + sdf2.format(new Date()) + "/" + UUID.randomUUID() + ".mp4";
        return objectId;
    }

    /**
     * normal selects an image key built from the file's size, otherwise a video key. The upload
     * goes through BaseAct.getOss().putObject, which blocks until it finishes. The key is returned
     * on success and "" on any exception.
     */
    public static String uploadOSSPic(String path, boolean normal) {
        String oss = "";
        try {
            String objectId;
            if (normal) {
                objectId = getOSSImageObjectId(path);
            } else {
                objectId = getOSSVideoObjectId();
            }

            PutObjectRequest put = new PutObjectRequest("zzb-oss-01", objectId, path);

            BaseAct.getOss().putObject(put);
            oss = objectId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oss;
    }

    /**
     * 时间显示到分
     */
    public static String getHHmmTime(long t) {
        // Non-positive times give ""; a fresh formatter is built on each call.
        String result = "";
        if (t > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            result = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(c.getTime());
        }

        return result;
    }

    /**
     * 过滤头像后面的参数
     */
    public static String getHeadShortUrl(String headUrl) {
        // Drops everything from the first '?', e.g. "a.jpg?x=1" gives "a.jpg". An input of just
        // "?" splits into an empty array and is returned unchanged.
        String[] split = headUrl.split("[?]");
        return split.length > 0 ? split[0] : headUrl;
    }

    /**
     * Keeps the integer part before the first dot without rounding, e.g. "12.9" gives 12. A
     * leading dot, non-numeric text or int overflow gives 0.
     */
    public static int stringToInt(String str) {
        int value = 0;
        if (!TextUtils.isEmpty(str)) {
            if (str.contains(".")) {
                String[] ss = str.split("\\.");
                try {
                    value = Integer.parseInt(ss[0]);
                } catch (Exception e) {
                }
            } else {
                try {
                    value = Integer.parseInt(str);
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    /**
     * Formats as hh:mm:ss, e.g. 3725 gives hours 1, minutes 2 and seconds 5, which is "01:02:05".
     * Hours above 99 print in full, and negative input gives "00:00:00" because no part is above
     * zero.
     */
    public static String formatSecond(int second) {
        String h = "00", m = "00", s = "00";
        Integer hours = second / 3600;
        Integer minutes = second / 60 - hours * 60;
        Integer seconds = second - minutes * 60 - hours * 3600;
        if (hours > 0) {
            if (hours > 9) {
                h = hours + "";
            } else {
                h = "0" + hours;
            }
        }
        if (minutes > 0) {
            if (minutes > 9) {
                m = minutes + "";
            } else {
                m = "0" + minutes;
            }
        }
        if (seconds > 0) {
            if (seconds > 9) {
                s = seconds + "";
            } else {
                s = "0" + seconds;
            }
        }
        return h + ":" + m + ":" + s;
    }

    /**
     * Collects the names of the installed packages the app can see and checks whether packageName
     * is among them.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * On API 24 and above, the APK is shared as a FileProvider content URI with a read grant.
     * Below that, a file URI is used with FLAG_ACTIVITY_NEW_TASK. setFlags replaces the whole flag
     * set in each branch.
     */
    public static void installApkFile(Context context, String apkFilePath){

        Intent i = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.bodtec.fire.fileprovider", new File(apkFilePath));
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }
}
