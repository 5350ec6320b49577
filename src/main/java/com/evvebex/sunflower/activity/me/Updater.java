/*
 * Downloads an APK into the app's cache directory, checks that it has the requested versionName
 * and the same signing certificates as the installed app, then opens the system package installer.
 * update reuses a matching cached file if one exists; otherwise an UpgradeTask downloads on a
 * background thread and reports percentages. On the main thread the task then installs the file
 * and notifies the callback. The static mbUpdating flag allows one update at a time and is cleared
 * when the task finishes, when cancel is called, or when a cached file is installed.
 */
package com.evvebex.sunflower.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class Updater {

	public static interface UpdateCallback {

		void onUpdatePercent(int percent);

		void onUpdateReady();

		void onUpdateFail(String reason);
	}

	private static class UpgradeTask extends AsyncTask<String, Integer, File> {

		/**
		 * Weak references keep a running download from holding an activity in memory; either
		 * reference may be null by the time it is read.
		 */
		private final WeakReference<Context> mWRContext;
		private final WeakReference<UpdateCallback> mWRCallback;

		UpgradeTask(Context context, UpdateCallback cb) {
			mWRContext = new WeakReference<Context>(context);
			mWRCallback = new WeakReference<UpdateCallback>(cb);
		}

		@Override
		protected void onPreExecute() {

		}

		final void updateProcess(int percent) {
			this.publishProgress(percent);
		}

		@Override
		protected File doInBackground(String... params) {
			// The parameter order must match the execute call in update: version, url, then the
			// file path.
			String version = params[0];
			String url = params[1];
			String path = params[2];

			File file = new File(path);

			OutputStream fos;
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}

			boolean bRet = save(this, url, fos);

			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed flush or close counts as a failed download, so the partial file is
				// deleted below.
				bRet = false;
			}

			if (!bRet) {
				file.delete();
				file = null;
			} else {

				// Made readable by everyone so the installer, which runs as another app, can open
				// a file in this app's private cache.
				file.setReadable(true, false);

				Context ctx = mWRContext.get();
				// If the context has been collected, the archive cannot be verified, so the result
				// is treated as a failure.
				if (ctx == null) {
					file = null;
				} else if (!isUpdateArchive(ctx, file.getAbsolutePath(), version)) {
					file = null;
				}
			}

			return file;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			UpdateCallback cb = mWRCallback.get();
			if (cb != null) {
				cb.onUpdatePercent(values[0]);
			}
		}

		@Override
		protected void onPostExecute(File file) {
			// Cleared before the callback check, so a new update can start even if the callback
			// has already been collected.
			mbUpdating = false;
			UpdateCallback cb = mWRCallback.get();
			if (cb != null) {
				if (file == null) {
					cb.onUpdateFail("");
				} else {

					Context ctx = mWRContext.get();
					// If the context has been collected, neither the installer nor onUpdateReady
					// runs and the callback hears nothing.
					if (ctx != null) {
						install(ctx, file);
						cb.onUpdateReady();
					}
				}
			}
		}
	}

	private static UpgradeTask mTask;
	/**
	 * Static, so the one-at-a-time rule holds across every caller and every activity instance.
	 */
	private static boolean mbUpdating = false;

	final static public void update(Context context, UpdateCallback cb,
			String version, String url) {
		// A call made while an update is already running is ignored, and its callback is never
		// invoked.
		if (!mbUpdating) {
			mbUpdating = true;

			String filePath = context.getCacheDir().getPath() + File.separator
					+ "updater.apk";
			File file = new File(filePath);
			if (file.exists()) {
				// A leftover archive is reused only if it matches this version and signature set;
				// otherwise it is deleted and downloaded again.
				if (isUpdateArchive(context, filePath, version)) {
					install(context, file);
					mbUpdating = false;
					cb.onUpdateReady();
					return;
				} else {
					file.delete();
				}
			}

			mTask = new UpgradeTask(context, cb);
			mTask.execute(version, url, filePath);
		}
	}

	public static void cancel() {
		mbUpdating = false;
		if (mTask != null) {
			// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the
			// callback gets no final result.
			mTask.cancel(true);
		}
	}

	private static boolean isUpdateArchive(Context context, String archivePath,
			String version) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
				PackageManager.GET_SIGNATURES);
		// versionName must match the requested string exactly, so "2.1" does not match "2.1.0".
		if (archive == null || !version.equals(archive.versionName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing sets ignores the order of signatures but requires exactly the same
			// certificates on both sides.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private static boolean save(UpgradeTask task, String url, OutputStream os) {
		boolean bRet = false;
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e1) {
			return bRet;
		}

		byte[] buffer = new byte[2048];

		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.connect();

			int total = conn.getContentLength();
			int position = 0;

			is = conn.getInputStream();
			for (;;) {
				int len = is.read(buffer, 0, buffer.length);
				if (len == -1) {
					bRet = true;
					break;
				}

				os.write(buffer, 0, len);

				if (total > 0) {
					position += len;

					// The 100L makes the multiplication use long arithmetic, which avoids int
					// overflow on files larger than about 21 MB. For example, 1,536 of 3,072 bytes
					// reports 50.
					task.updateProcess((int) (position * 100L / total));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		} finally {
			// Only the input stream and the connection are closed here; the caller flushes and
			// closes the output stream.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return bRet;
	}
}
