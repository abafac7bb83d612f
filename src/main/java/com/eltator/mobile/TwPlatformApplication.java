/*
 * Installs itself as the process-wide default uncaught-exception handler and sends the SDK's own
 * Log output to a new timestamped file under com.eltator.mobile/log on external storage. It
 * forwards attachBaseContext, onCreate and configuration changes to TWSDK. On a crash it writes a
 * logcat dump and the stack trace to an HTML file in com.eltator.mobile. It then hands the
 * exception to the handler that was installed before it, or uploads logs when there was none.
 */
package com.eltator.mobile;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;

import com.eltator.game.sdk.TWSDK;
import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.PhoneBaseInfoHelper;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.log.TwUploadLog;
import com.eltator.mobile.status.TwBaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TwPlatformApplication extends Application implements Thread.UncaughtExceptionHandler {

	/**
	 * Set in onCreate after TWSDK.onAppCreate returns, or by getApp when still null;
	 * getApplication returns it as is, so it is null before either happens.
	 */
	private static TwPlatformApplication app = null;
	private final static String TAG = "EltaTor.App";
	private final static boolean DEBUG = false;
	/**
	 * The default handler captured before this one replaced it; uncaughtException chains to it
	 * whenever it is not null, so the platform's normal crash handling still runs.
	 */
	private Thread.UncaughtExceptionHandler originalHandler;

	/**
	 * Called by the system when a manifest declares this class, or through getApp(), which sets
	 * app only when the system has not yet called onCreate; both install the handler and log file.
	 */
	public TwPlatformApplication() {
		originalHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(this);

		PrintStream printStream;
		try {
			//删除旧的日志文件
			CommonFunctionUtils.deleteSubFile(getLogExternalRoot().getPath());
			
			File logRoot = getLogExternalRoot();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS", Locale.getDefault());
			String file = "tw" + format.format(new Date()) + ".log";
			File logFile = new File(logRoot, file);
			FileOutputStream os = new FileOutputStream(logFile);
			printStream = new PrintStream(os);
			// The level and the output are changed only after the file has opened; any failure
			// above leaves the Log settings untouched.
			Log.setLevel(0);
			Log.setLogOutput(printStream);
		} catch (Exception e) {
			android.util.Log.e(TAG, "Can not initialize log output", e);
		}

	}

	public static TwPlatformApplication getApp() {
		if (app == null) {
			app = new TwPlatformApplication();
		}
		return app;
	}

	public static Application getApplication() {
		return app;
	}

	// 崩溃日志存放目录
	private File getExternalRoot() {
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			root = new File(root, "com.eltator.mobile");
			if (!root.exists()) {
				// A directory that cannot be created yields null rather than a path, so callers
				// get null both when storage is absent and when mkdirs fails.
				if (!root.mkdirs()) {
					root = null;
				}
			}
		}
		return root;
	}

	// log记录存放目录 com.eltator.mobile/log
	private File getLogExternalRoot() {
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			root = new File(root, "com.eltator.mobile" + File.separator + "log");
			if (!root.exists()) {
				if (!root.mkdirs()) {
					root = null;
				}
			}
		}
		return root;
	}

	/**
	 * Copies the device log into w line by line, using the platform line separator; an IOException
	 * from starting logcat or reading its output is dropped, leaving w with whatever was already
	 * written.
	 */
	private void logcat(PrintWriter w) {
		try {

			List<String> cmdList = new ArrayList<String>();
			cmdList.add("logcat");
			cmdList.add("-d");
			cmdList.add("-v");
			cmdList.add("long");
			cmdList.add("*:V");
			// Runs logcat with -d so it dumps the current buffer and exits instead of streaming,
			// in the long format with every tag at verbose level, which lets the read loop end.
			Process process = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String lineSeparator = System.getProperty("line.separator");
			String line = null;
			while ((line = reader.readLine()) != null) {
				w.append(line);
				w.append(lineSeparator);
			}
			reader.close();
		} catch (IOException e) {
		}

	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		TWSDK.getInstance().onAppAttachBaseContext(this, base);
	}

	// 判断手机存储空间，长度单位byte
	public boolean isExternalStorageEnough(long byteSize) {
		boolean isSizeEnough = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Must be strictly below the free bytes: with 4096-byte blocks and 1000 free blocks,
			// 4,096,000 bytes is not enough but 4,095,999 is; unmounted storage always gives
			// false.
			isSizeEnough = byteSize < blockSize * availableBlocks;
		}
		return isSizeEnough;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TWSDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TWSDK.getInstance().onAppCreate(this);

		// Assigned only after TWSDK.onAppCreate returns, so a getApp call made inside that
		// callback still sees null and builds a second instance.
		app = this;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter w;
			File root = getExternalRoot();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS", Locale.CHINA);
			// The file name joins the phone id taken from TwBaseInfo.gContext with a millisecond
			// timestamp, so separate crashes on one device get separate files.
			String file = "crash_" + PhoneBaseInfoHelper.getPhoneId(TwBaseInfo.gContext) + "_" + format.format(new Date()) + ".html";
			File crashFile = new File(root, file);
			FileOutputStream crashOutputStream = new FileOutputStream(crashFile);
			w = new PrintWriter(crashOutputStream);
			// The logcat dump is written first and the stack trace after it; any exception while
			// writing is ignored, so the finally block still runs.
			logcat(w);
			ex.printStackTrace(w);
			w.close();
		} catch (Exception e) {
		} finally {
			// Chaining to the previous handler lets the platform finish the crash; the log upload
			// happens only when no previous handler was installed.
			if (originalHandler != null) {
				originalHandler.uncaughtException(thread, ex);
			} else {
				TwUploadLog.uploadLogFile();
			}
		}
	}
}
