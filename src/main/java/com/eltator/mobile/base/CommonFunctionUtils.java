/*
 * Static helpers for reading the agent id from assets, checking whether a package is installed and
 * clearing a directory.
 */
package com.eltator.mobile.base;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

public class CommonFunctionUtils {

    /** assets/eltatorGameConfig.ini 中的渠道号 */
    public static String getAgentId(Context context) {
        try {
            InputStream is = context.getAssets().open("eltatorGameConfig.ini");
            // The "\\A" delimiter makes next() return the whole file. It is trimmed, and an empty
            // file gives "".
            Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
            String agentId = scanner.hasNext() ? scanner.next().trim() : "";
            is.close();
            return agentId;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any installed package resolves; NameNotFoundException means it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 删除目录下的所有文件 */
    public static void deleteSubFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Recurses first because File.delete fails on a non-empty directory. The top directory
            // itself is kept.
            if (file.isDirectory()) {
                deleteSubFile(file.getPath());
            }
            file.delete();
        }
    }
}
