/*
 * Helpers for external storage and paths: whether storage is mounted, its root path and free
 * bytes, and path-based file and folder creation, existence checks and deletion. hasEnoughSpace
 * and hasSpecificEnoughSpace call exist before getAvailableStore. createNewFile builds missing
 * parents through the recursive mkdir. deleteDirectory empties a tree through the private
 * recursive deleteFile(File) before removing the folder itself.
 */
package com.tencent.qqpinyin.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class QSDCard {
	/**
	 * Default threshold for hasEnoughSpace: 10 × 1024 × 1024 = 10,485,760 bytes.
	 */
	private static final long MIN_SPACE = 10 * 1024 * 1024; // 10M

	/**
	 * sdcard卡是否存在
	 * 
	 * @return
	 */
	public static boolean exist() {
		String sdcardState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only mounts and every other state give false.
		return sdcardState.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 根据filePath 创建文件;路径如果不存在,会自动创建
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static boolean createNewFile(String filePath) throws IOException {
		// Any existing path gives true. Otherwise parents are built via mkdir on the prefix before
		// the last separator, and an IOException from createNewFile reaches the caller.
		boolean ret = false;
		File file = new File(filePath);
		if (file.exists()) {
			ret = true;
		} else {
			if (filePath.lastIndexOf(File.separator) == -1) {
				ret = file.createNewFile();
			} else {
				if (mkdir(filePath.substring(0, filePath.lastIndexOf(File.separator)))) {
					ret = file.createNewFile();
				}
			}
		}
		return ret;
	}

	/**
	 * 根据路径创建文件夹
	 * 
	 * @param dirPath
	 * @return
	 */
	public static boolean mkdir(String dirPath) {
		boolean ret = false;
		// Same recursion as QFile.mkdir, but without the null or empty check, so a null path
		// throws from the File constructor.
		File dir = new File(dirPath);
		if (!dir.exists()) {
			if (dirPath.lastIndexOf(File.separator) == -1) {
				if (dir.mkdir() && dir.isDirectory()) {
					ret = true;
				}
			} else {
				if (mkdir(dirPath.substring(0, dirPath.lastIndexOf(File.separator)))) {
					if (dir.mkdir() && dir.isDirectory()) {
						ret = true;
					}
				}
			}
		} else {
			ret = true;
		}
		return ret;
	}

	private static boolean deleteFile(File dir) {
		boolean ret = false;
		// Empties dir depth-first and returns false at the first file that will not delete.
		// Subfolders are removed after being emptied, but that removal's result is ignored. An
		// unreadable listing gives false; an empty directory gives true.
		File[] file = dir.listFiles();
		if (file != null) {
			for (int i = 0; i < file.length; i++) {
				if (file[i].isFile()) {
					ret = file[i].delete();
					if (!ret) {
						return false;
					}
				} else {
					ret = deleteFile(file[i]);
					if (!ret) {
						return false;
					}
					file[i].delete();
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * 删除指定路径的文件(删除后不放到回收站)
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			// Like File.delete, this fails on a non-empty directory.
			return file.delete();
		}
		return false;
	}

	/**
	 * 删除指定路径的文件(文件夹)
	 * 
	 * @param dirPath
	 * @return
	 */
	public static boolean deleteDirectory(String dirPath) {
		File file = new File(dirPath);
		// Plain files and missing paths give false. A directory is emptied first; if any file
		// inside cannot be removed, false is returned with the rest left in place.
		if (file.exists() && !file.isFile()) {
			if (deleteFile(file)) {
				return file.delete();
			}
		}
		return false;
	}

	/**
	 * 判断目标文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean isFileExist(String filePath) {
		File dir = new File(filePath);
		return (dir.exists());
	}

	/**
	 * 判断目标文件夹是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean isDirectoryExist(String filePath) {
		File dir = new File(filePath);
		return dir.exists() && dir.isDirectory();
	}

	/**
	 * @return unit is byte
	 */
	public static long getAvailableStore() {

		String path = Environment.getExternalStorageDirectory().getPath();

		// Free bytes are available blocks times block size, e.g. 2,560 × 4,096 = 10,485,760,
		// exactly MIN_SPACE. Mount state is not checked here; the two space checks call exist
		// first.
		StatFs statfs = new StatFs(path);

		// 获取block的SIZE
		long blocSize = statfs.getBlockSize();

		// 获取BLOCK数量

		long totalBlocks = statfs.getBlockCount();

		// 可使用的Block的数量
		return statfs.getAvailableBlocks() * blocSize;
	}

	public static String getPath() {
		// Null when storage is not mounted.
		if (exist()) {
			return Environment.getExternalStorageDirectory().toString();

		}

		return null;

	}

	public static boolean hasEnoughSpace() {
		if (exist()) {
			if (getAvailableStore() >= MIN_SPACE) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasSpecificEnoughSpace(int leastSpace) {
		if (exist()) {
			// leastSpace is in bytes and widened to long for the comparison; zero or a negative
			// value passes whenever storage is mounted.
			if (getAvailableStore() >= leastSpace) {
				return true;
			}
		}
		return false;
	}
}
