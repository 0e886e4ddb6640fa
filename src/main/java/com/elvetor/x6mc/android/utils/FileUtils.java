/*
 * Resolves the path of a hot-updated JS bundle in the app cache directory. The manifest.txt text
 * is taken as the bundle's MD5. The bundle file must be named after that hash, and it is used only
 * when its own computed MD5 matches. init must run first, since every path is built from the
 * stored context. isHotReloaded records the result of the last check.
 */
package com.elvetor.x6mc.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    private static Context sContext;
    public static Boolean isHotReloaded = false;//JS是否经过热更新
    //初始上下文
    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold on to an Activity.
        sContext = context.getApplicationContext();
    }
    //获取缓存目录中文件的路径
    public static String getPathInCache(String fileName){
        // Throws if init has not been called, because sContext is still null.
        return sContext.getCacheDir().getPath() + "/" + fileName;
    }
    /**
     * Returns the lines joined with "\n", with any trailing newline and any "\r" line endings
     * dropped, so a one-line manifest ending in a newline compares as the bare hash.
     */
    public static String readFromFile(String filePath) {
        String fileContent = "";
        File f = new File(filePath);
        try (InputStream in = new FileInputStream(f)) {
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(reader);
            String line;
            boolean isFirst = true;
            while ((line = br.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                    fileContent += line;
                } else {
                    fileContent += "\n" + line;
                }
            }
        } catch (FileNotFoundException e) {
            Log.d("FileUtils", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("FileUtils", e.getMessage());
        }
        // A missing or unreadable file yields "", not null; a read error partway through returns
        // what was read so far.
        return fileContent;
    }
    //向前补0
    public static String addZeroForNum(String str, int strLength) {
        // Left-pads with '0' until strLength is reached, so "a1" with 4 gives "00a1"; longer
        // strings come back unchanged.
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(str);// 左补0
                str = sb.toString();
                strLen = str.length();
            }
        }
        return str;
    }
    /**
     * Hashes the file in 8192-byte chunks; any failure, such as a missing file, returns "".
     */
    public static String getMD5(String filePath) {
        String md5Str = "";
        try {
            File f = new File(filePath);
            byte[] buf = new byte[8192];
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            try (FileInputStream fis = new FileInputStream(f)) {
                int nread = 0;
                while ((nread = fis.read(buf)) != -1) {
                    messagedigest.update(buf, 0, nread);
                }
            }
            byte[] bytes = messagedigest.digest();
            // Signum 1 keeps the value positive, but toString(16) drops leading zeros, which is
            // why the result is padded back to 32 hex digits.
            BigInteger bigInt = new BigInteger(1, bytes);
            md5Str = bigInt.toString(16);
            md5Str = addZeroForNum(md5Str, 32);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }
    //获取热更新的地址
    public static String getJSCacheFilePath(){
        String manifestString = readFromFile(getPathInCache("manifest.txt"));
        if (manifestString == null || manifestString.length() <= 0) {
            //manifest内容为空，未经过热更新
            isHotReloaded = false;
            return null;
        } else {
            String filePath = getPathInCache(manifestString + ".bundle");
            String md5 = getMD5(filePath);
            // The comparison is case-sensitive and the digest is lowercase hex, so a manifest hash
            // in uppercase never matches.
            if (md5 != null && md5.length() > 0 && md5.equals(manifestString)) {
                //经过热更新
                isHotReloaded = true;
                return filePath;
            } else {
                //没有经过更新或者md5校验失败
                isHotReloaded = false;
                return null;
            }
        }
    }
}
