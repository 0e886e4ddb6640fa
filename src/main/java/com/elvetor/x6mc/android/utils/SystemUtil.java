/*
 * Static helpers that tell whether the calling process is the app's main process and read the app
 * version name and the device's model and brand. The process check compares the current pid and
 * the package name against the system's list of running app processes. When that list is null, it
 * uses the running-services list instead.
 */
package com.elvetor.x6mc.android.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.util.List;

public class SystemUtil {

    // 是否在主进程
    public static boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name, so secondary processes
        // named with a suffix return false here.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // Fallback when no process list is returned: a service running in this pid under this
        // package counts as proof of the main process.
        if (processInfos == null) {
            List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(Integer.MAX_VALUE);
            if (serviceInfos != null) {
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                    if (serviceInfo.pid == myPid && mainProcessName.equals(serviceInfo.service.getPackageName())) {
                        return true;
                    }
                }
            }
            // With neither list, or no matching service, the process is not treated as main.
            return false;
        }

        for (RunningAppProcessInfo info : processInfos) {
            // Both pid and name must match, so another process of the same app with a different
            // pid is rejected.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前应用的版本名
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

        } catch
        (NameNotFoundException e) {
            e.printStackTrace();
            // A package that can't be found gives the fixed name "1.0" instead of failing.
            return "1.0";
        }
        // May be null if the package declares no version name.
        return packInfo.versionName;
    }

    /**
     * 获取手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
