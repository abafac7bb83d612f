package com.fenrelia.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.eltator.sdk.net.HttpCallResult;
import com.eltator.sdk.net.HttpUtility;
import com.fenrelia.KYPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Voice chat: records 3gp files, plays them, and moves them to and from the voice file server.
 * Network work runs off the main thread; results come back through KYPlatform.callback.
 */
@SuppressWarnings("deprecation")
public class VoiceUtils {
	private static MediaRecorder _recorder;
	private static long _recordStart;

	public static void startVoice(String path){
		// Any recording still running is stopped and released first.
		stopVoice();
		try {
			_recorder = new MediaRecorder();
			// MediaRecorder needs source, then format, then encoder and output file, then prepare
			// and start; another order throws.
			_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			_recorder.setOutputFile(path);
			_recorder.prepare();
			_recorder.start();
			_recordStart = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			Log.e(KYPlatform.TAG, "startVoice " + path + ": " + e);
			// The recorder is released and cleared on failure, so stopVoice later returns 0.
			_recorder.release();
			_recorder = null;
		}
	}

	/**
	 * Stops the recording and returns its length in milliseconds; 0 when nothing was recording.
	 */
	public static long stopVoice(){
		if (_recorder == null) {
			return 0;
		}
		// Counts from start to this call, and is returned even when stop below fails.
		long length = SystemClock.elapsedRealtime() - _recordStart;
		try {
			// stop throws when nothing usable was recorded, as with a stop right after start; the
			// recorder is still released.
			_recorder.stop();
		} catch (RuntimeException e) {
			Log.e(KYPlatform.TAG, "stopVoice: " + e);
		}
		_recorder.release();
		_recorder = null;
		return length;
	}

	public static void playVoice(final String path){
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself when done, so each playback needs a new player.
					mp.release();
					KYPlatform.callback(KYPlatform.CALL_VOICECOMPLETION, path);
				}
			});
			// Synchronous prepare, so the call blocks until the file is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e(KYPlatform.TAG, "playVoice " + path + ": " + e);
			player.release();
		}
	}

	public static void delFile(String path){
		new File(path).delete();
	}

	/**
	 * Posts the files and fields as multipart/form-data; the server's answer, or "" when the
	 * upload failed, comes back as CALL_UPLOADFILE.
	 */
	public static void upload(final String url, final Map<String, File> files, final Map<String, String> params){
		// Runs on a pool thread, and the callback is called from that thread.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpCallResult result = HttpUtility.upload(url, files, params);
				// Any status but 200, including STATE_FAILED, is reported as "".
				if (result.state != HttpURLConnection.HTTP_OK) {
					Log.e(KYPlatform.TAG, "upload " + url + " failed: " + result.state + " " + result.result);
					result.result = "";
				}
				KYPlatform.callback(KYPlatform.CALL_UPLOADFILE, result.result);
			}
		});
	}

	/**
	 * Saves the url's content to localPath; the path, or "" when the download failed, comes back
	 * as CALL_DOWNLOADFILE.
	 */
	public static void download(final String url, final String localPath){
		// The callback comes from the pool thread, not the main thread.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String result = localPath;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Only a 200 answer is saved; anything else reports "".
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("http " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(localPath);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					Log.e(KYPlatform.TAG, "download " + url + ": " + e);
					result = "";
				}
				KYPlatform.callback(KYPlatform.CALL_DOWNLOADFILE, result);
			}
		});
	}
}
