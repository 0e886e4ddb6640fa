/*
 * Collects device, screen, app-version and phone identifiers into public static fields and hands
 * them to React Native as a map. init must run first: it stores the Application that
 * GetVersionName, GetVersionCode, getIMEI and isBackground read. info() copies the stored fields
 * into a new map and retries the IMEI read when it is null. When no IMEI is available on Android
 * 8.0 or later, getIMEI builds a 15-digit value from the device software version, using luhn and
 * calculate to add a check digit.
 */
package com.elvetor.x6mc.android.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

public class DeviceUtils {
    public static String systemVersion = "";
    public static String systemName = "";
    public static String deviceModel = "";
    public static String deviceName = "";
    public static String manufacturer = "";
    public static int screenWidth;
    public static int screenHeight;
    public static float screenScale;

    public static String applicationMajorVersion = "";

    public static String applicationMinorVersion = "";
    public static String applicationDisplayName = "";

    public static String systemLanguage = "";
    public static String systemCountry = "";

    public static String bundleId = "";
    public static String identifier = "";
    public static String deviceToken = "";

    /**
     * Nothing in this class assigns it, so info() reports whatever value it holds, which is ""
     * unless code elsewhere sets it.
     */
    public static String oaid = "";

    public static String imei = "";

    public static String androidId = "";
    private static Application application;

    public static void init(Application app) {
        // Must be the first step, because GetVersionName and getIMEI below read this field and
        // would fail without it.
        application = app;
        systemVersion = Build.VERSION.RELEASE;
        systemName = "Android";
        deviceModel = Build.MODEL;
        deviceName = Build.BRAND;
        manufacturer = Build.MANUFACTURER;
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // scaledDensity includes the user's font-size setting, so this is not the plain pixel
        // density.
        screenScale = dm.scaledDensity;
        applicationMajorVersion = GetVersionName();
        applicationMinorVersion = "";
        applicationDisplayName = "";

        systemLanguage = "";
        systemCountry = "";

        bundleId = app.getApplicationInfo().packageName;
        identifier = "";
        deviceToken = "";
        // Null when the phone-state permission is missing at startup; info() tries again later.
        imei = getIMEI();
        androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Any failure, including a missing Application before init, is swallowed and gives "", so
     * callers can't tell an error from an empty name.
     */
    public static String GetVersionName() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = application.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Returns 0 on any failure, the same way GetVersionName returns "".
     */
    public static int GetVersionCode() {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = application.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Builds a fresh map on each call from the current static values, so it reflects any field
     * changed since init.
     */
    public static ReadableMap info() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("systemVersion", systemVersion);
        writableMap.putString("systemName", systemName);
        writableMap.putString("deviceModel", deviceModel);
        writableMap.putString("deviceName", deviceName);
        writableMap.putString("manufacturer", manufacturer);
        writableMap.putInt("screenWidth", screenWidth);
        writableMap.putInt("screenHeight", screenHeight);
        writableMap.putDouble("screenScale", screenScale);
        writableMap.putString("applicationMajorVersion", applicationMajorVersion);
        writableMap.putString("applicationMinorVersion", applicationMinorVersion);
        writableMap.putString("applicationDisplayName", applicationDisplayName);

        writableMap.putString("systemLanguage", systemLanguage);
        writableMap.putString("systemCountry", systemCountry);

        writableMap.putString("bundleId", bundleId);
        writableMap.putString("identifier", identifier);
        writableMap.putString("deviceToken", deviceToken);

        // imei
        if(imei==null){
            // Only null triggers a retry, for example after the permission is granted later; ""
            // from before init is passed through unchanged.
            imei = getIMEI();
        }
        writableMap.putString("imei", imei);
        writableMap.putString("androidId", androidId);
        writableMap.putString("oaid", oaid);


        return writableMap;
    }

    // is background
    public static boolean isBackground() {
        // Finds this app's entry by comparing the process name with the package name, then decides
        // from its importance.
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(application.getPackageName())) {
                /*
                 * BACKGROUND=400 EMPTY=500 FOREGROUND=100
                 * GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                Log.i(application.getPackageName(),
                        "此appimportace =" + appProcess.importance
                                + ",context.getClass().getName()="
                                + application.getClass().getName());
                // Any importance other than foreground counts as background, so a visible but not
                // foreground process also returns true.
                if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(application.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    Log.i(application.getPackageName(), "处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        // No entry matching the package name is treated as being in the foreground.
        return false;
    }

    // imei
    public static String getIMEI() {
        // Returns null when READ_PHONE_STATE is not granted; otherwise it uses the platform IMEI,
        // or on Android 8.0+ a value derived from the software version when the IMEI is empty.
        TelephonyManager telephonyMgr = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        // Android 6.0需要动态获取权限
        if (ActivityCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyMgr.getImei();  // Android 8.0
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
                // Fallback when getImei gives null or an empty string.
                String softwareVersion = telephonyMgr.getDeviceSoftwareVersion();
                if (!TextUtils.isEmpty(softwareVersion)) {
                    int len = softwareVersion.length();
                    // Needs more than 14 characters; a version of exactly 14 characters gives
                    // null, the same as a shorter one.
                    if (len > 14) {
                        String prefix = softwareVersion.substring(0, 14);  // 设备软件版本号的前14位
                        // With prefix "12345678901234", luhn returns a single digit 0 to 9, so the
                        // result is always 15 characters long.
                        imei = prefix + luhn(prefix);                      // 校验码
                    } else {
                        imei = null;
                    }
                } else {
                    imei = null;
                }
            } else {
                // Before Android 8.0 the single deviceId call is the only source, with no
                // fallback.
                imei = telephonyMgr.getDeviceId();
            }

        } catch (Exception e) {
            // After an exception, imei keeps its last assigned value: the empty or null getImei
            // result if luhn threw on a non-digit character.
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Computes the Luhn check digit to append to s; every character must be a digit, or parseInt
     * throws NumberFormatException.
     */
    public static int luhn(String s) {
        int sum = 0;
        int len = s.length();
        // Walks from the rightmost character in steps of two, doubling that digit and adding its
        // left neighbour undoubled. For "12": 2 doubled is 4, plus 1 gives a sum of 5, and the
        // result is 5, so "125" passes Luhn.
        for (int i = len - 1; i >= 0; i -= 2) {
            int doubled = Integer.parseInt(String.valueOf(s.charAt(i))) * 2;
            int pairSum = calculate(doubled);
            // With an odd length the last pair has no left neighbour, so index -1 is never read.
            if (i != 0) {
                pairSum += Integer.parseInt(String.valueOf(s.charAt(i - 1)));
            }
            sum += pairSum;
        }
        // Result is (10 - sum % 10) % 10. For example, a sum of 67 gives 3, and a sum of 70 gives
        // 0. Sums from 1 to 8 go to the else branch.
        if (sum <= 0 || sum >= 9) {
            String sumDigits = String.valueOf(sum);
            int lastDigit = Integer.parseInt(String.valueOf(sumDigits.charAt(sumDigits.length() - 1)));
            if (lastDigit == 0) {
                return 0;
            }
            return 10 - lastDigit;
        } else {
            return 10 - sum;
        }
    }

    /**
     * Adds the decimal digits of n, so 14 gives 1+4=5; luhn only passes doubled digits, from 0 to
     * 18.
     */
    public static int calculate(int n) {
        String digits = String.valueOf(n);
        int digitSum = 0;
        for (int i = 0; i < digits.length(); i++) {
            digitSum += Integer.parseInt(String.valueOf(digits.charAt(i)));
        }
        return digitSum;
    }


}
