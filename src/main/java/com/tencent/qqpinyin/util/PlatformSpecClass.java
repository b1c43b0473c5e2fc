/*
 * Static helpers for an Android app. They copy bundled assets and raw resources into files, read
 * raw resources into byte arrays, compute MD5, SHA-1 and CRC32 digests, and check installed
 * packages and running services. No state is kept between calls. The asset and resource copy and
 * read methods size one buffer from available(), fill it with a single read, and report failure
 * only by printing the stack trace and returning null or false. The CopyRawFile overloads first
 * decide whether the target needs writing, so repeated calls leave an existing non-empty file
 * alone unless told otherwise.
 */
package com.tencent.qqpinyin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

public class PlatformSpecClass {

	/**
	 * Writes each byte as two lowercase hex digits followed by str. Masking with 0xFF stops
	 * negative bytes from sign-extending, and single digits get a leading zero, so {0x0A,
	 * (byte)0xFF} with ":" gives "0a:ff:". An empty array gives an empty string.
	 */
	public static String BytetoHexString(byte[] b, String str) {
		StringBuilder s = new StringBuilder();
		for (byte tmp : b) {
			String stmp = Integer.toHexString(tmp & 0xFF);
			if (stmp.length() == 1)
				s.append("0" + stmp + str);
			else
				s.append(stmp + str);
		}
		return s.toString();
	}

	/**
	 * Copies an asset to a path. A missing asset is ignored silently, and I/O errors and
	 * out-of-memory are printed and swallowed, so the caller cannot tell whether the file was
	 * written.
	 */
	public static void CopyAssetFile(Context context, String strAssetFile,
			String strOutputFile) {
		AssetManager assetManager = context.getAssets();
		InputStream fistr = null;
		OutputStream oufstr = null;
		try {
			fistr = assetManager.open(strAssetFile);
			if (fistr != null) {
				oufstr = new FileOutputStream(strOutputFile);
				// The whole asset is held in one buffer of available() bytes and taken with a
				// single read, so memory use equals the asset size.
				int len = fistr.available();
				byte[] lenbuf = new byte[len];
				if (fistr.read(lenbuf, 0, len) != -1)
					oufstr.write(lenbuf);
				oufstr.flush();
				fistr.close();
				oufstr.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same copy as CopyAssetFile, but the target is a file name in the app's private
	 * files directory, opened through openFileOutput in world-readable mode instead of an
	 * arbitrary path.
	 */
	public static void CopyAssetFileToInternal_Mode_World(Context context,
			String strAssetFile, String strOutputFile) {
		AssetManager assetManager = context.getAssets();
		InputStream fistr = null;
		OutputStream oufstr = null;
		try {
			fistr = assetManager.open(strAssetFile);
			if (fistr != null) {
				oufstr = context.openFileOutput(strOutputFile,
						Context.MODE_WORLD_READABLE);
				int len = fistr.available();
				byte[] lenbuf = new byte[len];
				if (fistr.read(lenbuf, 0, len) != -1)
					oufstr.write(lenbuf);
				oufstr.flush();
				fistr.close();
				oufstr.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always overwrites, because delFile is passed as true.
	 */
	public static boolean CopyRawFile(Context context, int id,
			String strOutputFile) {
		return CopyRawFile(context, id, strOutputFile, true);
	}

	/**
	 * Copies a raw resource to a file. Unless delFile is set, an existing
	 * non-empty file is kept. Returns true when no error occurred.
	 */
	public static boolean CopyRawFile(Context context, int id,
			String strOutputFile, boolean delFile) {
		// Here res first means that a copy is needed: true when overwriting, when the file is
		// absent, or when it is a zero-length regular file. An existing non-empty file or a
		// directory leaves it false.
		boolean res = false;
		try {
			File actualFile = new File(strOutputFile);
			if (delFile || !actualFile.exists()) {
				res = true;
			}else{
				if(actualFile.isFile()&&actualFile.length()==0){
					res = true;
				}
			}

			if (res) {
				InputStream fistr = null;
				OutputStream oufstr = null;
				fistr = context.getResources().openRawResource(id);
				if (fistr != null) {
					oufstr = new FileOutputStream(strOutputFile);
					int len = fistr.available();
					byte[] lenbuf = new byte[len];
					if (fistr.read(lenbuf, 0, len) != -1) {
						oufstr.write(lenbuf);
					}
					oufstr.flush();
					fistr.close();
					oufstr.close();
				}
			}
			// res is reused as the success flag, so skipping the copy still returns true. For
			// example, delFile false with an existing 10-byte file writes nothing and returns
			// true.
			res = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = false;
		} catch (IOException e) {
			e.printStackTrace();
			res = false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * Appends the first len raw resources to a file, only if the file is
	 * missing or empty.
	 */
	public static boolean CopyRawFile(Context context, int[] ids, int len,
			String strOutputFile) {
		boolean res = true;
		try {
			File actualFile = new File(strOutputFile);
			boolean needCopy = false;
			if (!actualFile.exists()) {
				needCopy = true;
			}else{
				if(actualFile.isFile()&&actualFile.length()==0){
					needCopy = true;
				}
			}

			if (needCopy) {
				InputStream fistr = null;
				OutputStream oufstr = null;
				// Opens the target in append mode. Copying runs only when the file is absent or
				// empty, so the result is the resources concatenated in ids order.
				oufstr = new FileOutputStream(strOutputFile, true);
				// Only the first len entries of ids are used. A len larger than ids.length throws
				// ArrayIndexOutOfBoundsException, which none of the catch blocks handles.
				for (int i = 0; i < len; i++) {
					fistr = context.getResources().openRawResource(ids[i]);

					if (fistr != null) {
						int lenbuf = fistr.available();
						byte[] lenbufs = new byte[lenbuf];
						if (fistr.read(lenbufs, 0, lenbuf) != -1) {
							oufstr.write(lenbufs);
						}
					}
					fistr.close();
				}
				oufstr.flush();
				oufstr.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = false;
		} catch (IOException e) {
			e.printStackTrace();
			res = false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * Creates only the last path element with mkdir, so it returns false when a parent directory
	 * is missing. An existing path, whether file or directory, counts as success.
	 */
	public static boolean CreateCatalog(String path) {
		boolean res = true;
		File oCatalog = new File(path);
		if (!oCatalog.exists()) {
			res = oCatalog.mkdir();
		}
		return res;
	}

	public static String GetSystemTime() {
		// Uses the default locale and time zone, and the pattern puts three spaces between the
		// date and the time.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * Scans the full installed-package list in order and returns false for a null list or when
	 * nothing matches.
	 */
	public static boolean IsPackageExists(Context context, String packageName) {
		boolean res = false;
		PackageManager pkgManager = context.getPackageManager();
		List<PackageInfo> pkgInfo = pkgManager.getInstalledPackages(0);
		if (pkgInfo != null) {
			for (int i = 0; i < pkgInfo.size(); i++) {
				if (pkgInfo.get(i).packageName.equals(packageName)) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Decodes with default options. A decode that throws is printed and yields null, as does
	 * BitmapFactory returning null.
	 */
	public static Bitmap LoadBitmap(Resources res, int id) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			bm = BitmapFactory.decodeResource(res, id, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Returns null for null input or when MD5 is unavailable, and otherwise the 16-byte digest.
	 */
	public static byte[] MD5(byte[] strSrc) {
		byte[] bRes = null;
		if (strSrc != null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
				md.update(strSrc);
				bRes = md.digest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bRes;
	}

	/**
	 * Returns the CRC32 of the whole array as an unsigned 32-bit value held in a long, in the
	 * range 0 to 4294967295.
	 */
	public static long getCrc32(byte[] data) {
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		return crc32.getValue();
	}

	/**
	 * Memory-maps the whole file read-only and digests it in one pass. It returns null for a
	 * missing path or on any exception or out-of-memory.
	 */
	public static byte[] getFileMD5(String filePath) {
		MessageDigest digest = null;
		FileInputStream in = null;
		FileChannel fileChannel;
		try {
			digest = MessageDigest.getInstance("MD5");
			File file = new File(filePath);
			if (!file.exists())
				return null;
			in = new FileInputStream(file);
			fileChannel = in.getChannel();
			MappedByteBuffer byteBuffer = fileChannel.map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			digest.update(byteBuffer);
			in.close();
			return digest.digest();
		} catch (Exception e) {
			e.printStackTrace();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads a raw resource into an array of available() bytes with one read. A read that returns
	 * -1, or any caught error, gives null.
	 */
	public static byte[] getRawFile(Context context, int id) {
		InputStream fistr = null;
		byte[] lenbuf = null;
		try {
			fistr = context.getResources().openRawResource(id);
			if (fistr != null) {
				int len = fistr.available();
				lenbuf = new byte[len];
				if (fistr.read(lenbuf, 0, len) != -1) {
					fistr.close();
				} else {
					lenbuf = null;
				}
			}
		} catch (FileNotFoundException e) {
			lenbuf = null;
			e.printStackTrace();
		} catch (IOException e) {
			lenbuf = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			lenbuf = null;
			e.printStackTrace();
		}
		return lenbuf;
	}

	/**
	 * Opens every resource first and sums their available() sizes into one buffer, then reads each
	 * into it at a running offset. The result is the resources concatenated in ids order: sizes 3
	 * and 5 give an 8-byte array, with the second resource starting at offset 3.
	 */
	public static byte[] getRawFile(Context context, int[] ids) {
		InputStream[] fistr = null;
		byte[] lenbufs = null;
		try {
			fistr = new InputStream[ids.length];
			int lenSum = 0;
			for (int i = 0; i < ids.length; i++) {
				fistr[i] = context.getResources().openRawResource(ids[i]);
				if (fistr[i] != null) {
					lenSum += fistr[i].available();
				}
			}
			lenbufs = new byte[lenSum];
			int offset = 0;
			// The lenbufs != null test ends the loop once a read has hit end of stream and set the
			// result to null.
			for (int i = 0; i < ids.length && lenbufs != null; i++) {
				int len = fistr[i].available();
				int read = fistr[i].read(lenbufs, offset, len);
				offset += len;
				if (read != -1) {
					fistr[i].close();
				} else {
					lenbufs = null;
				}
			}
		} catch (FileNotFoundException e) {
			lenbufs = null;
			e.printStackTrace();
		} catch (IOException e) {
			lenbufs = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			lenbufs = null;
			e.printStackTrace();
		}
		return lenbufs;
	}

	/**
	 * Has the same contract as MD5 but returns the 20-byte SHA-1 digest. Only
	 * NoSuchAlgorithmException and out-of-memory are caught.
	 */
	public static byte[] getSha1(byte[] strSrc) {
		byte[] bRes = null;
		if (strSrc != null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("sha1");
				md.update(strSrc);
				bRes = md.digest();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bRes;
	}

	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Asks ActivityManager for at most 100 running services and reports whether any of them
	 * belongs to one fixed package name. Services beyond those returned are not checked.
	 */
	public static boolean isServiceRuning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> service_list = (ArrayList<ActivityManager.RunningServiceInfo>) manager
				.getRunningServices(100);
		boolean isExist = false;
		for (int i = 0; i < service_list.size(); i++) {
			if (service_list.get(i).service.getPackageName().equals(
					"com.tencent.qqpinyin")) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
}
