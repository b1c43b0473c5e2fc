/*
 * Loads a native handwriting recognizer from files copied out of app resources, and exposes it
 * through one lazily created instance shared across the process. prepareEngineAsync copies two raw
 * resources into the app's files directory on a background thread and then sets filesReady.
 * initEngine does nothing until that flag is set. The two can finish in either order: if the
 * instance already exists when copying ends, the thread calls initEngine again. Each wrapper
 * method forwards to GpenEngine and returns -1 (null for getResults) while no library is held.
 */
package com.tencent.qqpinyin.handwrite;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class HandwriteEngine {
	private GpenEngine lib = null;
	private Context context = null;
	private int initResult;
	private EngineListener listener;

	private HandwriteEngine(Context context) {
		this.lib = null;
		this.context = null;
		this.initResult = -1;
		this.listener = null;
		this.context = context;
		initEngine();
		// initialized becomes true only after initEngine has run once, so the copy thread
		// re-initialises only an instance that has already been constructed.
		initialized = true;
	}

	private static HandwriteEngine instance = null;

	/**
	 * The instance is created with double-checked locking. The context from the first call is the
	 * one kept, and contexts passed later are ignored.
	 */
	public static HandwriteEngine getInstance(Context context) {
		if (instance == null) {
			synchronized (HandwriteEngine.class) {
				if (instance == null) {
					instance = new HandwriteEngine(context);
				}
			}
		}
		return instance;
	}

	public final void initEngine() {
		if (filesReady) {
			this.lib = GpenEngine.getInstance();
			if (this.lib == null) {
				this.initResult = -1;
			} else {
				// The native library is given the absolute path of the copied libgpen_api_so file,
				// so this succeeds only after prepareEngineAsync has written that file.
				this.initResult = this.lib.initialize(this.context.getFilesDir().getAbsolutePath() + "/libgpen_api_so");
			}

			String str = "initializeEngine, mLib:" + this.lib + ", return:" + this.initResult;
			if (this.listener != null) {
				this.listener.onEngineReady();
			}
		}
	}

	public final void setListener(EngineListener listener) {
		this.listener = listener;
		// The listener is notified at once on registration, whether or not a library is loaded,
		// and again on each later initEngine run that finds the files ready. A null listener is
		// dereferenced here.
		listener.onEngineReady();
	}

	public final int setVersion(int version) {
		int rtn = -1;
		if (this.lib == null) {
			rtn = -1;
		} else {
			rtn = this.lib.setVersion(version);
			String str = "setVersion, return:" + rtn;
		}
		return rtn;
	}

	public final int setTargets(int[] targets) {
		int rtn = -1;
		if (this.lib == null) {
			rtn = -1;
		} else {
			rtn = this.lib.setTargets(targets);
		}
		return rtn;
	}

	public final List<String> getResults() {
		List<String> rtn = null;
		if (this.lib == null) {
			rtn = null;
		} else {
			rtn = this.lib.getResults();
		}
		return rtn;
	}

	public final int setRecogSpeed(int speed) {
		int rtn = -1;
		if (this.lib == null) {
			rtn = -1;
		} else {
			rtn = this.lib.setRecogSpeed(speed);
			String str = "setRecogSpeed, return:" + rtn;
		}
		return rtn;
	}

	public final int setTargetAndMode(int targets, int mode) {
		int rtn = -1;
		if (this.lib == null) {
			rtn = -1;
		} else {
			rtn = this.lib.setTargetAndMode(targets, mode);
			String str = "setTargetAndMode, return:" + rtn;
		}
		return rtn;
	}

	public final int resetResult() {
		int rtn = -1;
		if (this.lib == null) {
			rtn = -1;
		} else {
			rtn = this.lib.resetResult();
			String str = "resetResult, return:" + rtn;
		}
		return rtn;
	}

	private static boolean initialized = false;
	private static boolean filesReady = false;
	private static boolean copying = false;

	public static boolean isAvailable() {
		// Returns false while a copy thread is running, even if an earlier run already set
		// filesReady.
		return filesReady && !copying;
	}

	public static void prepareEngineAsync(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean soFileCopyResult = true;
				copying = true;
				String filepath = context.getFilesDir().getPath() + "/gpen_handwrite";
				File file = new File(filepath);
				int hwVersion = SettingsManager.getInstance().getHwSoVersion();
				boolean gpenEngineFileCopyResult = true;
				// A file is copied when it is missing or the stored version is below 2. When both
				// files exist and the version is 2 or more, both results stay true and filesReady
				// is set without any copying.
				if (!file.exists() || hwVersion < 2) {
					gpenEngineFileCopyResult = copyRawResource(context, context.getFilesDir().getPath(), "gpen_handwrite", R.raw.gpen_handwriter);
					String str = "copyFromRaw, return:" + gpenEngineFileCopyResult;
				}
				String filepath2 = context.getFilesDir().getPath() + "/libgpen_api_so";
				file = new File(filepath2);
				if (!file.exists() || hwVersion < 2) {
					soFileCopyResult = copyRawResource(context, context.getFilesDir().getPath(), "libgpen_api_so", R.raw.libgpen_api_so);
					String str = "copyFromRaw, return:" + soFileCopyResult;
				}
				// The version is stored and filesReady set only when both copies succeed, so after
				// a failed copy neither changes.
				if ((gpenEngineFileCopyResult) && (soFileCopyResult)) {
					SettingsManager.getInstance().setHwSoVersion();
					SettingsManager.getInstance().hasPendingWrites(16);
					filesReady = true;
				}
				// If an instance was built before the files were ready, its initEngine found
				// nothing to load, so it is run again here to load the library now.
				if (initialized) {
					HandwriteEngine.getInstance(context).initEngine();
				}
				copying = false;
			}
		}).start();
	}

	/**
	 * Streams a raw resource in 8 KB chunks into fileName plus ".copy" under path, then renames
	 * that file onto fileName. It returns true only if the rename succeeds. For example, path /x
	 * and fileName gpen_handwrite write /x/gpen_handwrite.copy, which then becomes
	 * /x/gpen_handwrite.
	 */
	private static boolean copyRawResource(Context context, String path, String fileName, int res) {
		try {
			String filepath = path + "/" + fileName;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(filepath);
			// The old target is deleted before copying. If any later step fails, the target is
			// absent, and the next prepareEngineAsync run copies again because the file no longer
			// exists.
			if (file.exists()) {
				file.delete();
			}
			String destPath = filepath + ".copy";
			File destFile = new File(destPath);
			if (destFile.exists()) {
				destFile.delete();
			}
			InputStream inputStream = context.getResources().openRawResource(res);

			FileOutputStream outputStream = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int length = 0;
			try {
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a read or write error, the finally block still closes both streams before
				// false is returned. The partial .copy file stays until the next attempt deletes
				// it.
				return false;
			} finally {
				outputStream.close();
				inputStream.close();
			}
			return destFile.renameTo(file);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return false;
	}
}
