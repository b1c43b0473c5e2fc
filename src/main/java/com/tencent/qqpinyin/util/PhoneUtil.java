/*
 * Collects device, memory, display and identity details for a Context. The constructor caches the
 * context and its TelephonyManager. Each getter reads system services, Build fields, Runtime or
 * /proc/meminfo fresh on every call. Identity lookups fall back in steps: getIMEI uses the device
 * id, then the Wi-Fi MAC, then the Android ID. getUniqueImeiAndAndroidId pads or cuts the IMEI to
 * 15 characters and the Android ID to 17, then joins them.
 */
package com.tencent.qqpinyin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机设备信息工具类
 */
public class PhoneUtil
{
    private TelephonyManager mTelephonyManager;
    private Context          mContext = null;

    public PhoneUtil(Context c)
    {

        mContext = c;
        mTelephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Forces str to exactly maxLength characters by appending '0' or truncating. For example,
     * ("abc", 5) gives "abc00" and ("abcdefg", 5) gives "abcde". str must be non-null.
     */
    private String getValidStr(String str , int maxLength)
    {
        String strReturn = str;
        int len = str.length();
        if (len != maxLength)
        {
            if (len < maxLength)
            {
                for (int i = 0; i < maxLength - len; i++)
                {
                    strReturn = strReturn + "0";
                }
            }
            else if (len > maxLength)
            {
                strReturn = str.substring(0 , maxLength);
            }
        }

        return strReturn;
    }

    /**
     * 判断是不是由某个相同的字符组成的
     */
    private boolean isSameChar(String str , char target)
    {
        // Because the flag starts true, a null or empty string counts as made of the target
        // character.
        boolean sameChar = true;
        if (str != null)
        {
            int len = str.length();
            for (int i = 0; i < len; i++)
            {
                if (str.charAt(i) != target)
                {
                    sameChar = false;
                    break;
                }
            }
        }

        return sameChar;
    }

    /**
     * 获取系统唯一标识
     */
    public String getAndroidID()
    {
        return Settings.Secure.getString(mContext.getContentResolver() , Settings.Secure.ANDROID_ID);
    }

    /**
     * 应用剩余堆栈大小
     */
    public int getAppFreeHeapSize()
    {
        // Runtime reports bytes, and dividing by 1024 gives kilobytes before the value is narrowed
        // to int. The max and total getters below use the same conversion.
        return (int)(Runtime.getRuntime().freeMemory() / 1024L);
    }

    /**
     * 应用可用的最大堆栈大小
     */
    public int getAppMaxHeapSize()
    {
        return (int)(Runtime.getRuntime().maxMemory() / 1024L);
    }


    /**
     * 应用总堆栈大小
     */
    public int getAppTotalHeapSize()
    {
        return (int)(Runtime.getRuntime().totalMemory() / 1024L);
    }

    /**
     * 获取设备可用内存大小
     */
    public String getAvailMemory()
    {
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // formatFileSize turns the byte count into a readable size string for the context's
        // locale, so the caller gets text rather than a number.
        return Formatter.formatFileSize(mContext , mi.availMem);
    }

    /**
     * 显示密度
     */
    public float getDensity()
    {
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * 显示密度
     */
    public int getDensityDpi()
    {
        return mContext.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 获取IMEI
     */
    public String getIMEI()
    {
        String id = null;
        try
        {
            // getDeviceId may throw SecurityException when the app lacks permission. The exception
            // is printed and id stays null, which sends control to the MAC/Android ID branch.
            id = mTelephonyManager.getDeviceId();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();;
        }
        if (id != null)
        {
            // An id made only of '0' characters is treated as unusable and replaced by the Android
            // ID.
            if (isSameChar(id , '0'))
            {
                id = getAndroidID();
            }
        }
        else
        {
            WifiManager wifiMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            // With no device id, the Wi-Fi MAC is used when the connection info has one, and the
            // Android ID otherwise.
            if (info != null && info.getMacAddress() != null)
            {
                id = info.getMacAddress();
            }
            else
            {
                id = getAndroidID();
            }
        }
        return id;
    }

    public String getIMSI()
    {
        String imsiStr = mTelephonyManager.getSubscriberId();

        // A null or empty subscriber id is replaced by a fixed 15-digit string, so this method
        // never returns null or empty from this check.
        if (TextUtils.isEmpty(imsiStr))
        {
            imsiStr = "310260000000000";
        }
        return imsiStr;
    }

    /**
     * 设备型号
     */
    public String getMachine()
    {
        // Concatenating with "" turns a null MODEL into the text "null" rather than returning
        // null.
        return "" + Build.MODEL;
    }

    /**
     * 获取OS构建信息
     */
    public List getOSBuildInfo()
    {
        // Returns a raw List of "label: value" strings in a fixed order, e.g. "MODEL: " followed
        // by Build.MODEL.
        List list = new ArrayList();
        list.add("Product: " + Build.PRODUCT);
        list.add("CPU_ABI: " + Build.CPU_ABI);
        list.add("TAGS: " + Build.TAGS);
        list.add("VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE);
        list.add("MODEL: " + Build.MODEL);
        list.add("SDK: " + Build.VERSION.SDK);
        list.add("VERSION.RELEASE: " + Build.VERSION.RELEASE);
        list.add("DEVICE: " + Build.DEVICE);
        list.add("DISPLAY: " + Build.DISPLAY);
        list.add("BRAND: " + Build.BRAND);
        list.add("BOARD: " + Build.BOARD);
        list.add("FINGERPRINT: " + Build.FINGERPRINT);
        list.add("ID: " + Build.ID);
        list.add("MANUFACTURER: " + Build.MANUFACTURER);
        list.add("USER: " + Build.USER);
        return list;
    }

    /**
     * 获取sdcard路径
     */
    public String getSDCardPath()
    {
        // Returns the external storage path only while the storage state is MEDIA_MOUNTED, and
        // null otherwise.
        boolean exist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        String path = null;
        if (exist)
        {
            File sdpath = Environment.getExternalStorageDirectory();
            path = sdpath.toString();
        }
        if (path != null)
        {
            return path;
        }
        return null;
    }

    /**
     * 获取屏幕分辨率
     */
    public String getScreenSize()
    {
        String result = null;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // For example, 1080 by 1920 pixels gives "1080 * 1920", while getXScreenSize gives
        // "1080x1920".
        result = String.format("%d * %d" , width , height);
        return result;
    }

    /**
     * sdk版本
     */
    public String getSdkVersion()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 获取设备总内存大小
     */
    public String getTotalMemory()
    {
        String str1 = "/proc/meminfo";
        String str2 = "";
        long totalMemorySize = 0;
        try
        {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader , 8192);
            // The first number found in the line is taken as kilobytes. For example, "MemTotal:
            // 2048000 kB" gives 2048000 * 1024 = 2097152000 bytes.
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(str2);
            String memoryStr = null;
            if (m.find())
            {
                memoryStr = m.group();
            }
            // Multiplying by 1024L makes the product a long, so sizes above 2 GiB do not overflow
            // int.
            totalMemorySize = Integer.valueOf(memoryStr).intValue() * 1024L;
            localBufferedReader.close();
        }
        catch (IOException e)
        {
        }
        // If reading fails with an IOException, the size stays 0 and a formatted zero is returned.
        return Formatter.formatFileSize(mContext , totalMemorySize);
    }

    /**
     * 组合 IMEI & Android ID
     */
    public String getUniqueImeiAndAndroidId()
    {
        // Fixed widths keep the two ids aligned in one 32-character string. For example, a
        // 16-character Android ID gets one trailing '0' to reach 17.
        return getValidStr(getIMEI() , 15) + getValidStr(getAndroidID() , 17);
    }

    /**
     * x屏幕分辨率
     */
    public String getXScreenSize()
    {
        String result = null;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        result = String.format("%dx%d" , width , height);
        return result;
    }
}
