/*
 * Sends every file in the external log directory to the upload URL as one multipart request.
 */
package com.eltator.mobile.log;

import android.os.Environment;

import com.eltator.sdk.net.HttpUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 把日志目录 com.eltator.mobile/log 下的文件上传到平台。
 */
public class TwUploadLog {
    private static final String TAG = "TwUploadLog";
    private static final String UPLOAD_URL = "http://api.sdk-platform.example/upload_log.php";

    public static void uploadLogFile() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "com.eltator.mobile" + File.separator + "log")
                .listFiles();
        // Returns when the directory is missing or cannot be listed (null) or is empty.
        if (files == null || files.length == 0) {
            return;
        }
        Map<String, File> parts = new HashMap<String, File>();
        for (File file : files) {
            // Each part is keyed by file name. Subdirectories are included as entries too.
            parts.put(file.getName(), file);
        }
        // Only the state field of the response is logged. No extra form parameters are sent.
        Log.i(TAG, "upload log: " + HttpUtility.upload(UPLOAD_URL, parts, new HashMap<String, String>()).state);
    }
}
