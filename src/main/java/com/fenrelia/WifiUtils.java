package com.fenrelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Follows the wifi signal strength (RSSI) while started and gives it as a level on a scale.
 */
@SuppressWarnings("deprecation")
public class WifiUtils extends BroadcastReceiver {
	// Signals at or below MIN_RSSI take the lowest level, at or above MAX_RSSI the highest.
	private static final int MIN_RSSI = -100;
	private static final int MAX_RSSI = -55;
	private static WifiUtils _instance;
	private int _rssi;
	private boolean _started = false;

	/**
	 * Single shared receiver, so start and stop always act on the same registration.
	 */
	public static WifiUtils getInstance(){
		if (_instance == null) {
			_instance = new WifiUtils();
		}
		return _instance;
	}

	private Context getContext(){
		return KYPlatform.getPlatform().getApplication();
	}

	public void start(){
		// The flag stops a second registration, and stop only unregisters after start did
		// register, since unregistering an unregistered receiver throws.
		if (!_started) {
			WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
			// Reads the current value first, so a level is available before the first broadcast.
			_rssi = wm.getConnectionInfo().getRssi();
			getContext().registerReceiver(this, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
			_started = true;
		}
	}

	public void stop(){
		if (_started) {
			getContext().unregisterReceiver(this);
			_started = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent){
		// Keeps the last value when the broadcast has no RSSI.
		_rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, _rssi);
	}

	/**
	 * The level on the default scale of 0 to 4.
	 */
	public String getWifiMessage(){
		return getWifiMessage(0, 4);
	}

	public String getWifiMessage(int minLevel, int maxLevel){
		int rssi = Math.max(MIN_RSSI, Math.min(MAX_RSSI, _rssi));
		// Integer division rounds down: with the default 0 to 4 scale, -77 gives 23 * 4 / 45 = 2,
		// and only -55 or better gives 4.
		return (minLevel + (rssi - MIN_RSSI) * (maxLevel - minLevel) / (MAX_RSSI - MIN_RSSI)) + "";
	}
}
