/*
 * Static helpers: screen metrics cached in static fields, status-bar height read by reflection,
 * number and relative-time formatting, a blocking image download, file checks, string-based Java
 * serialization, and camera launch with a timestamped output path under PHOTO_DIR_Path. The three
 * cached metric fields are the only shared state; each is read from the application's display
 * metrics on first use. Most helpers catch exceptions and return null, 0 or a fallback rather than
 * throw.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    public Utils() {
    }

    private static String TAG = Utils.class.getSimpleName();

    public static final String URL_CODING = "utf-8";

    /**
     * Zero means not yet read. Each getter fills its field on first call and reuses it afterward,
     * so the values stay as first read for the life of the process.
     */
    private static int mWidth = 0;
    private  static int mHeight = 0;
    private  static float mDensity = 0;

    public static int getScreenWidth() {
        if (mWidth == 0) {
            mWidth = MaxApplication.getApp().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        }
        return mWidth;
    }

    public static int getScreenHeight() {
        if (mHeight == 0) {
            mHeight = MaxApplication.getApp().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        }
        return mHeight;
    }

    public static float getScreenDensity() {
        if(mDensity == 0){
            mDensity = MaxApplication.getApp().getApplicationContext().getResources().getDisplayMetrics().density;
        }
        return mDensity;
    }

    /**
     * 获取手机的状态栏高度
     * @return
     */
    public static int getStatusBarHeight() {
        Context context = MaxApplication.getApp().getApplicationContext();
        int statusBarHeight = 0;
        try {
            // Gets the platform's internal status_bar_height dimension id by reflection. If the
            // class or field cannot be reached, the method returns 0.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            Field field =  dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimen).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**数值格式化，一万及以上以“万”为单位**/
    public static String formatDigit(int iNum){
        String strReturn = "";
        // Below 10000 the number is printed as is. Otherwise it is divided by 10000: a remainder
        // under 1000 uses a whole-number pattern with a trailing '+', and any other remainder gets
        // one decimal place. For example, 12345 gives 1.2万 and 20500 gives 2万+.
        if(iNum < 10000){
            strReturn = String.valueOf(iNum);
        }else{
            DecimalFormat format = null;
            if(iNum % 10000 < 1000){
                format = new DecimalFormat("##万+");
            }else{
                format = new DecimalFormat("##.#万");
            }
            double tenThousands = iNum * 1.f / 10000.0;
            strReturn = format.format(tenThousands);
        }

        return strReturn;
    }

    public static boolean isLandscape()
    {
        // Uses the cached width and height, so it reflects the orientation at the time they were
        // first read.
        int width = getScreenWidth();
        int height = getScreenHeight();
        boolean isLand = false;
        if(width > height)
        {
            isLand = true;
        }
        return isLand;
    }
    /**下载图片*/
    public static Bitmap getbitmap(String imageUri){

        Log.v(TAG, "getbitmap:"+imageUri);
        Bitmap bitmap = null;

        // 显示网络上的图片
        try {
            // Blocks on the network, so it must run off the main thread. The stream is decoded in
            // one pass, and any IOException, including a malformed URL or a failed request, yields
            // null.
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn =(HttpURLConnection) HttpInstrumentation.openConnection(myFileUrl.openConnection());
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactoryInstrumentation.decodeStream(is);
            is.close();

            Log.v(TAG, "image download finished."+imageUri);

        } catch (IOException e)
        {
            e.printStackTrace();
            Log.v(TAG, "getbitmap bmp fail---");
            bitmap = null;
        }

        return bitmap;

    }
    /*按微秒时间戳格式化时间*/
    public static String getSimpleTime(long publicsTime){
        String simpleTime = null;
        long now = getCurrentTimeInMicroseconds();
        // publicsTime is in microseconds, like getCurrentTimeInMicroseconds, and deltime is in
        // seconds. At least 365 days gives a full date and at least two days gives month and day.
        // Over one day gives 昨天, then whole hours or minutes follow. Sixty seconds or less,
        // including future times, gives 刚刚. For example, 5400 s ago gives 1小时前.
        long deltime = (now - publicsTime) /1000000;

        if(deltime >= 31536000){
            // Timestamp takes milliseconds, hence the division by 1000.
            Timestamp timeStamp = new Timestamp(publicsTime/1000);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy年M月dd日");
            simpleTime = sdf.format(timeStamp);
        }else if(deltime >= 2*24*3600)
        {
            Timestamp timeStamp = new Timestamp(publicsTime/1000);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("M月dd日");
            simpleTime = sdf.format(timeStamp);
        }else if(deltime > 24*3600){
            simpleTime = "昨天";
        }else if(deltime > 3600){
            simpleTime = (int)(deltime/3600)+"小时前";
        }else if(deltime > 60){
            simpleTime = (int)(deltime/60)+"分钟前";
        }else
        {
            simpleTime = "刚刚";
        }
        return simpleTime;
    }

    public static long getCurrentTimeInMicroseconds() {
        // The millisecond clock scaled by 1000, so the last three digits are always zero.
        return System.currentTimeMillis() * 1000;
    }

    public static String getTwoDaysSimpleTime(long publicsTime){

        String simpleTime = null;
        Calendar now = Calendar.getInstance();
        long now_time = now.getTimeInMillis();
        // Here publicsTime is in seconds. The windows are elapsed time, not calendar days: 30
        // hours ago is 108000 s, over 86400, so it gives 昨天, and 24 hours or less gives 今天.
        long deltime = (now_time / 1000) - publicsTime;

        if(deltime >= 2*24*3600)
        {
            Timestamp timeStamp = new Timestamp(publicsTime*1000);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy/MM/dd");
            simpleTime = sdf.format(timeStamp);
        }else if(deltime > 24*3600){
            simpleTime = "昨天";
        }else
        {
            simpleTime = "今天";
        }
        return simpleTime;

    }

    public static boolean isNull(String value)
    {
        // Whitespace-only strings count as non-empty.
        return value == null || value.length() < 1;
    }

    /**
     *  判断文件是否存在
     * @param filePath
     * */
    public static boolean fileExists(String filePath) {
        boolean isFile = false;
        if(!isNull(filePath))
        {
            File file=new File(filePath);
            // exists is also true for directories, so a directory path returns true.
            if(file.exists())
            {
                isFile = true;
            }
        }
        return isFile;
    }

    /**
     * 序列化对象为字符串
     * @return 序列化后的字符串,异常时返回null
     */
    public static <T extends Serializable> String serialObject(T obj) {
        if(obj != null)
        {
            ByteArrayOutputStream BAOS = new ByteArrayOutputStream();
            try {
                ObjectOutputStream OOS = new ObjectOutputStream(BAOS);
                OOS.writeObject(obj);
                // ISO-8859-1 maps each byte to exactly one char, so deseriaObject recovers the
                // same bytes with getBytes in that charset.
                String serialStr = BAOS.toString("ISO-8859-1");
                OOS.close();
                BAOS.close();
                return serialStr;
            } catch (IOException e) {
                e.printStackTrace();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 反序列化字符串为对象
     * @return Object 反序列化后的对象,异常时返回null
     */
    public static <T extends Serializable> T deseriaObject(String src) {
        if(src != null && src.length() > 0){
            try {
                ByteArrayInputStream BAIS = new ByteArrayInputStream(
                        src.getBytes("ISO-8859-1"));
                ObjectInputStream OIS = new ObjectInputStream(BAIS);
                // An unchecked cast: erasure means no type check happens here, so a wrong T fails
                // only where the caller uses the result.
                T object = (T) OIS.readObject();
                OIS.close();
                BAIS.close();
                return object;
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 选择拍照后，图片的存放地址
     * @return
     */
    public static String getTakePhotoPath()
    {
        File dir=new File(PublisherConstants.PHOTO_DIR_Path);
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        // Each call builds a fresh name from the clock, so call it once and keep the path to find
        // the photo after the camera returns.
        return PublisherConstants.PHOTO_DIR_Path+getPhotoFileName();

    }

    public static String getPhotoFileName()
    {
        Date date=new Date(System.currentTimeMillis());
        // Gives IMG, then yyyyMMdd_HHmmss, then .jpg. The name has one-second resolution, so two
        // calls in the same second give the same name.
        SimpleDateFormat dateFormat=new SimpleDateFormat("'IMG'yyyyMMdd_HHmmss");
        return dateFormat.format(date)+".jpg";
    }

    public static void doTakePhoto(Activity activity, String strTempPath){
        // A null activity or an empty path returns without launching anything or showing a
        // message.
        if(activity == null || strTempPath == null || strTempPath.length() <= 0){
            return;
        }

        try{
            // 调用系统的拍照功能
            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
            // 指定调用相机拍照后照片的储存路径

            Uri uploadPhotoUri = Uri.fromFile(new File(strTempPath));
            // EXTRA_OUTPUT makes the camera write the full image to strTempPath. The caller reads
            // it there once onActivityResult receives REQ_CAMERA_DATA.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadPhotoUri);
            intent.putExtra("android.intent.extra.videoQuality", 100);
            activity.startActivityForResult(intent, PublisherConstants.REQ_CAMERA_DATA);

        }catch (Exception e)
        {
            // Any failure to build or start the intent, such as having no camera app, ends in a
            // short toast instead of an exception.
            Toast.makeText(activity, "调用拍照失败!", Toast.LENGTH_SHORT).show();
        }


    }

    public static String urlEncode(String value) {
        String result;
        // Null or empty input gives null. result is preset to value, so a failed encoding returns
        // the input unencoded. For example, a b&c encodes to a+b%26c.
        if (TextUtils.isEmpty(value)) {
            result = null;
        } else {
            result = value;
            try {
                result = URLEncoder.encode(value, Utils.URL_CODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                L.e(TAG, "encode url failure");
            }
        }
        return result;
    }
}
