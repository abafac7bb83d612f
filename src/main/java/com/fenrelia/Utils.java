package com.fenrelia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers for the game bridge: app facts, toasts, the main thread, network state, the screen wake
 * lock and the JS escaping of callback values.
 */
@SuppressWarnings("deprecation")
public class Utils {
	/**
	 * setContext must run before any other method here, since all of them read this context.
	 */
	private static Context _context;
	private static PowerManager.WakeLock _wakeLock;

	public static void setContext(Context context){
		_context = context;
	}

	public static String getVersionName(){
		try {
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives "" when the package can't be found.
			return "";
		}
	}

	public static String getAppName(){
		return _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
	}

	public static String getPackageName(){
		return _context.getPackageName();
	}

	public static void showShort(String text){
		Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
	}

	public static void runOnMain(Handler.Callback callback){
		// Posts the callback to the main thread; the caller's thread does not wait for it.
		new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
	}

	private static NetworkInfo getActiveNetwork(){
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(){
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(){
		NetworkInfo info = getActiveNetwork();
		// Checks only the network type, so a wifi network still connecting counts as wifi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The url with its host replaced by the host's IP address; an url that can't be parsed or
	 * resolved is returned unchanged.
	 */
	public static String chgHostToIP(String url){
		try {
			String host = new URL(url).getHost();
			// Resolving the name uses the network and blocks, and only the first address is used.
			String ip = InetAddress.getByName(host).getHostAddress();
			// The host is quoted so its dots match literally; the IP text has no $ or \, so it
			// needs no quoting as a replacement.
			return url.replaceFirst(Pattern.quote(host), ip);
		} catch (Exception e) {
			Log.e(KYPlatform.TAG, "chgHostToIP " + url + ": " + e);
			return url;
		}
	}

	/**
	 * Reports each running process whose name contains one of the filters as CALL_USERSPEED.
	 */
	public static void checkRunningAppProcessing(String[] filters){
		if (filters == null) {
			return;
		}
		ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			for (String filter : filters) {
				// An empty filter is skipped because every name contains it; break limits each
				// process to one callback.
				if (!filter.isEmpty() && process.processName.contains(filter)) {
					KYPlatform.callback(KYPlatform.CALL_USERSPEED, process.processName);
					break;
				}
			}
		}
	}

	/**
	 * JavaScript's escape(): letters, digits and @*_+-./ stay, other characters below 256 become
	 * %XX and the rest %uXXXX, so the game can unescape() the value.
	 */
	public static String escape(String src){
		// Room for the usual case of %XX per character; %uXXXX only grows the builder.
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				// A character outside the BMP is two UTF-16 chars, so it becomes two %u escapes,
				// as JavaScript's escape() does.
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	public static void startLock(){
		// One lock is made and reused.
		if (_wakeLock == null) {
			PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
			_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, KYPlatform.TAG);
		}
		// The lock counts acquires, so acquiring only when it is not held means one release frees
		// it.
		if (!_wakeLock.isHeld()) {
			_wakeLock.acquire();
		}
	}

	public static void releaseLock(){
		if (_wakeLock != null && _wakeLock.isHeld()) {
			_wakeLock.release();
		}
	}
}
