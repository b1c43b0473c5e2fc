/*
 * Static helpers for file handling: checking, creating, renaming, copying and deleting files and
 * directories, reading files, streams and assets into bytes or text, hashing assets, and writing
 * streams, byte arrays and bitmaps to disk. Deletions go through renameAndDeleteFile, which first
 * moves a file to a name built from the current millisecond count and then deletes it. The
 * directory walkers call it for each entry. Directory copies pass each regular file to
 * copyFileContent, whose destination-first argument order the callers keep. No state is shared,
 * and most methods report failure as false, null or an empty string, printing caught exceptions
 * instead of throwing.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具类,读写等
 *
 */
public class FileUtils {
	/**
	 * 判断给定文件是否存在且有内容
	 * @param path
	 * @return
	 */
	public static boolean existsNonEmpty(String path) {
		// A null or empty path counts as absent. An existing directory always counts as non-empty,
		// because the zero-length test applies only to regular files.
		if (path == null || path.length() < 1) {
			return false;
		}

		File files = new File(path);
		if (files.exists()) {
			if (files.isFile() && files.length() == 0) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}

	}
	
	/**
	 * 删除指定文件或文件夹
	 * @param path
	 * @return
	 */
	public static boolean deleteFile(String path) {

		// Handles both files and directories through renameAndDeleteFile. A directory is removed
		// only when it is already empty, because File.delete refuses non-empty directories.
		if (path == null || path.length() < 1) {
			return false;
		}

		File files = new File(path);
		return renameAndDeleteFile(files);
	}

	/**
	 * 先重命名文件，后删除
	 */
	private static boolean renameAndDeleteFile(File files) {
		// 先将文件重命名，重命名成功后再删除新文件，
		// 以防在重命名与删除之间出现不可预料的文件读写动作
		if (files != null && files.exists()) {
			// The temporary name is the current millisecond count in the same parent directory,
			// e.g. a file in /x/skin becomes /x/skin/<millis>, so the rename stays inside one
			// directory. If the rename fails, nothing is deleted and false is returned.
			String newPath = files.getParent() + File.separator + System.currentTimeMillis();
			File newfile = new File(newPath);
			if (files.renameTo(newfile)) {
				return newfile.delete();
			}
		}
		return false;
	}
	/**
	 * 删除数据目录下的指定文件
	 */
	public static void deleteDataFile(String name, Context context) {
		String path;
		// The file is taken from external storage only when it is both available and has enough
		// space; otherwise the private data directory is used. Both prefixes are joined to name
		// directly, so the resource string or name must supply the separators.
		if (StorageUtil.isStorageAvailable(context) && StorageUtil.hasEnoughSpace(context)) {
			path = StorageUtil.getStorageRoot(context) + context.getString(R.string.sdcard_data_path) + name;
		} else {
			path = getAppDataDir(context) + name;
		}
		// Missing files and empty regular files are both left in place, because existsNonEmpty
		// returns false for each.
		if (!FileUtils.existsNonEmpty(path)) {
			return;
		}
		FileUtils.deleteFile(path);
	}
	
	/**
     * 安全的删除文件
     * 删除文件前，先重命名，再删除
     * @param path
     * @return
     */
    public static boolean deleteFileSafely(String path){
        if(path==null||path.length()<1){
            return false;
        }
        File files=new File(path);
        // Unlike renameAndDeleteFile, the millisecond count is appended to the full path, so
        // /x/a.dat becomes /x/a.dat followed by the digits. No existence check comes first: a
        // missing file makes the rename fail and yields false.
        File newfile = new File(files.getAbsolutePath() + System.currentTimeMillis());
        if(files.renameTo(newfile)){
            return newfile.delete();
        }
        return false;
    }

	/**
	 * 创建指定路径的文件夹,父目录不存在时递归创建
	 * @param path
	 * @return
	 */
	public static boolean createDirectory(String path) {
		if (path == null || path.length() < 1) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		// Recursion climbs to the first ancestor that exists, then mkdir creates each level on the
		// way back. Example: with /sdcard present, /sdcard/a/b calls createDirectory on /sdcard/a,
		// which finds /sdcard, makes a, and then b is made. A path with no separator is made with
		// a single mkdir, and an empty prefix, as from a leading separator, returns false.
		int index = path.lastIndexOf(File.separator);
		if (index==-1) {
			if (file.mkdir() && file.isDirectory()) {
				return true;
			}
			return false;
		}else {
			if (createDirectory(path.substring(0, index)) && file.mkdir() && file.isDirectory()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 将src文件重命名为to
	 * @param src 源文件路径
	 * @param to  目标路径
	 */
	public static boolean renameFile(String src, String to) {
		if (src == null || to == null) {
			return false;
		}
		if (src.length() < 1 || to.length() < 1) {
			return false;
		}
		File srcFile = new File(src);
		File toFile  = new File(to);
		// File.renameTo reports failure only through its result; an existing target or a move
		// across filesystems may make it return false.
		return srcFile.renameTo(toFile);
	}

	/**
	 * 删除指定路径的所有文件和文件夹
	 * @param dirPath
	 * 要删除文件的路径
	 * @param bIs
	 * 是否也要删除子文件夹
	 * @return
	 */
	public static boolean deleteDirectoryContents(String dirPath, boolean bIs) {
		if (dirPath == null || dirPath.length() < 1) {
			return false;
		}

		File file = new File(dirPath);
		// Files are deleted through renameAndDeleteFile. Subdirectories are emptied recursively
		// and removed only when bIs is true; otherwise they stay. The final delete of dirPath
		// succeeds only if it ended up empty, yet true is returned for any listable directory
		// whatever the individual results.
		if (file.isDirectory()) {
			File[] tempFiles = file.listFiles();
			if (tempFiles == null) {
				return false;
			}
			for (int i = 0; i < tempFiles.length; i++) {
				if (tempFiles[i].isFile()) {
					renameAndDeleteFile(tempFiles[i]);
				} else if (tempFiles[i].isDirectory() && bIs) {
					deleteDirectoryContents(tempFiles[i].getPath(), bIs);
					renameAndDeleteFile(tempFiles[i]);
				}
			}
			file.delete();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 删除指定路径下的后缀为.dic的文件(cn_dic_spec.dic除外)
	 * @param dirPath
	 * 要删除文件的路径
	 * @return
	 */
	public static boolean deleteDicFiles(String dirPath, String dicSpecName) {
		if (dirPath == null || dirPath.length() < 1) {
			return false;
		}

		File file = new File(dirPath);
		if (file.isDirectory()) {
			File[] tempFiles = file.listFiles();
			if (tempFiles == null) {
				return false;
			}
			for (int i = 0; i < tempFiles.length; i++) {
				// Only regular files whose names end in .dic are removed, and cn_dic_spec.dic is
				// always kept. Subdirectories are not visited.
				if (tempFiles[i].isFile()&&tempFiles[i].getName().endsWith(".dic")
						&&!tempFiles[i].getName().equals("cn_dic_spec.dic")) {
					renameAndDeleteFile(tempFiles[i]);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除指定路径的所有文件和文件夹
	 *
	 * @param dirPath
	 *            要删除文件的路径
	 * @param bIs
	 *            是否也要删除子文件夹
	 * @return
	 */
	public static boolean deleteDirectoryWithRename(String dirPath, boolean bIs) {
		if (dirPath == null || dirPath.length() < 1) {
			return false;
		}

		File tempFile = new File(dirPath);
		// The directory is first moved to its absolute path plus the millisecond count, following
		// the rename-then-delete approach used for single files. The rename result is not checked:
		// if it fails, the new name does not exist, isDirectory is false and false is returned.
		File file = new File(tempFile.getAbsolutePath() + System.currentTimeMillis());
		// 先对文件重命名
		tempFile.renameTo(file);
		if (file.isDirectory()) {
			File[] tempFiles = file.listFiles();
			if (tempFiles == null) {
				return false;
			}
			for (int i = 0; i < tempFiles.length; i++) {
				if (tempFiles[i].isFile()) {
					renameAndDeleteFile(tempFiles[i]);
				} else if (tempFiles[i].isDirectory() && bIs) {
					// deleteDirectoryContents already deletes the child directory once it is
					// empty, so this call acts only on what that step left behind.
					deleteDirectoryContents(tempFiles[i].getPath(), bIs);
					renameAndDeleteFile(tempFiles[i]);
				}
			}
			file.delete();
			return true;
		} else {
			// Reached when the rename failed or dirPath was a plain file. In the second case the
			// renamed file is deleted here, even though false is returned.
			file.delete();
			return false;
		}
	}

	/**
	 * 递归删除指定目录下的所有文件和文件夹
	 * @param dirPath 目录路径
	 * @return 路径是目录时返回true，否则返回false
	 */
	public static boolean deleteDirectoryRecursively(String dirPath) {
		if (dirPath == null || dirPath.length() < 1) {
			return false;
		}

		File file = new File(dirPath);
		// Only the contents are removed, and dirPath itself is left in place. Each subdirectory is
		// emptied depth-first before it is deleted.
		if (file.isDirectory()) {
			File[] tempFiles = file.listFiles();
			if (tempFiles == null) {
				return false;
			}
			for (int i = 0; i < tempFiles.length; i++) {
				if (tempFiles[i].isFile()) {
					renameAndDeleteFile(tempFiles[i]);
				} else if (tempFiles[i].isDirectory()) {
					// 递归删除所有文件和文件夹
					deleteDirectoryRecursively(tempFiles[i].getPath());
					renameAndDeleteFile(tempFiles[i]);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copies the stream to filePath in 2 KB chunks, replacing any existing content. The caller's
	 * stream is closed after a complete copy, and any exception is printed and gives false.
	 */
	public static boolean writeStreamToFile(InputStream inStream, String filePath) {
		boolean bRet = false;
		if (TextUtils.isEmpty(filePath) || inStream == null) {
			return false;
		}
		try {
			FileOutputStream fs = new FileOutputStream(filePath);
			byte[] buffer = new byte[2048];
			int byteread = 0;
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			inStream = null;
			fs.flush();
			fs.close();
			fs = null;
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 复制单个文件
	 *
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 * @return boolean
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		if (oldPath == null || newPath == null) {
			return false;
		}
		if (oldPath.length() < 1 || newPath.length() < 1) {
			return false;
		}
		// Identical path strings count as success without any I/O; different spellings of the same
		// file are not compared.
		if (oldPath.equals(newPath))
			return true;
		try {
			File oldFile = new File(oldPath);
			File newFile = new File(newPath);
			// The destination is created before the source is checked, so a missing or directory
			// source returns false after leaving an empty file at newPath.
			if(!newFile.exists()){
				newFile.createNewFile();
			}
			if (!oldFile.exists()
					|| oldFile.isDirectory()) {
				return false;
			}
			// Opening newPath for writing truncates it, and the data is moved in 2 KB chunks.
			if (oldFile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[2048];
				int byteread = 0;
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				inStream = null;
				fs.flush();
				fs.close();
				fs = null;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Copies one asset into dir under the last segment of its name, e.g. asset skins/a.png with
	 * dir /data/x gives /data/x/a.png. mkdir creates only the last level of dir, so its parent
	 * must already exist.
	 */
	public static boolean copyAssetToDirectory(Context c, String assetPath, String dir) {
		if (assetPath == null || dir == null) {
			return false;
		}
		if (assetPath.length() < 1 || dir.length() < 1) {
			return false;
		}
		if (assetPath.equals(dir))
			return true;
		File fDir = new File(dir);
		File fasset = new File(assetPath);
		String realPath = dir + File.separator + fasset.getName();
		fDir.mkdir();
		InputStream is;
		try {
			is = c.getResources().getAssets().open(assetPath);
			File realFile = new File(realPath);
			// Data is written to a sibling named realPath plus the millisecond count and renamed
			// onto realPath only after the full write, so realPath never holds a partial copy. The
			// rename result is not checked and true is still returned.
			File newFile = new File(realPath + System.currentTimeMillis());
			FileOutputStream fs = new FileOutputStream(newFile);
			byte[] buffer = new byte[8192];
			int byteread = 0;
			while ((byteread = is.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			if (is != null) {
				is.close();
			}
			fs.flush();
			fs.close();
			newFile.renameTo(realFile);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * 复制一个文件的内容到另外一个文件中
	 */
	public static boolean copyFileContent(String newFilePath, String oldFile) {
		// Arguments are destination first, then source. The destination is opened, and so
		// truncated, before the source is checked, so a missing or directory source leaves an
		// empty destination and returns false.
		if (newFilePath == null || oldFile == null) {
			return false;
		}
		if (newFilePath.length() < 1 || oldFile.length() < 1) {
			return false;
		}

		if (newFilePath.equals(oldFile))
			return true;
		try {
			File newFile;
			newFile = new File(newFilePath);
			int availableLen = 0;
			FileOutputStream fos = new FileOutputStream(newFile);
			File cfile = new File(oldFile);
			if (!cfile.exists() || cfile.isDirectory()) {
				fos.close();
				return false;
			}
			FileInputStream fis = new FileInputStream(cfile);
			// The buffer length comes from available() and is filled by a single read, then
			// written in one write; an empty source produces an empty destination.
			availableLen = fis.available();
			byte[] result = new byte[availableLen];
			fis.read(result);
			fos.write(result);
			fos.flush();
			fos.close();

			fis.close();
			fis = null;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Copies only the regular files directly under fromDirPath into toDirPath, overwriting
	 * targets. It skips subdirectories and any name in excludeFileNames (exact match; null means
	 * none). The first failed copy stops the loop with false, and files already copied stay. Only
	 * the last level of toDirPath is created.
	 */
	public static boolean copyFilesExcluding(String toDirPath,
			String fromDirPath, ArrayList<String> excludeFileNames) {
		if (toDirPath == null || fromDirPath == null) {
			return false;
		}
		if (toDirPath.length() < 1 || fromDirPath.length() < 1) {
			return false;
		}

		if (toDirPath.equals(fromDirPath))
			return true;

		File todir = new File(toDirPath);

		todir.mkdir();
		File temp = new File(fromDirPath);
		if (!temp.exists() || !temp.isDirectory()) {
			return false;
		}
		File[] tempFiles = temp.listFiles();
		if (tempFiles == null) {
			return false;
		}
		for (int i = 0; i < tempFiles.length; i++) {
			if (excludeFileNames != null
					&& excludeFileNames.contains(tempFiles[i].getName()))
				continue;
			if (tempFiles[i].isDirectory()) {
				continue;
			} else {
				boolean bo = copyFileContent(
						toDirPath + File.separator + tempFiles[i].getName(),
						tempFiles[i].getPath());
				if (!bo)
					return false;
			}
		}

		return true;
	}

	/**
	 * 将fromDirPath目录下的所有文件粘贴到toDirPath目录下,文件名相同的则覆盖
	 *
	 * @param toDirPath
	 *            要粘贴到的目标文件目录
	 * @param fromDirPath
	 *            要复制的文件目录
	 * @return
	 */
	public static boolean copyDirectoryFiles(String toDirPath, String fromDirPath) {
		return copyFilesExcluding(toDirPath, fromDirPath, null);
	}

	/**
	 * 将文件读入到内存
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static byte[] readFileBytes(String path) {
		// A null path throws NullPointerException from the File constructor. A missing file or an
		// IOException gives null. Otherwise the bytes come from one read into a buffer sized by
		// available().
		File file = new File(path);
		if (file.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				int availableLen = fis.available();
				byte[] result = new byte[availableLen];
				fis.read(result);
				if (fis != null) {
					fis.close();
				}
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将输入流的内容读出来
	 *
	 * @param inputStream
	 * @return
	 */
	public static byte[] readStreamBytes(InputStream inputStream) {
		if (null != inputStream) {
			try {
				// The buffer length comes from available() and a single read fills it. The stream
				// is closed on success, and null is returned for a null stream or an IOException.
				byte[] result = new byte[inputStream.available()];
				inputStream.read(result);
				if (null != inputStream) {
					inputStream.close();
				}

				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将bitmap保存到本地文件,不改变图片的质量
	 *
	 * @param path
	 * @param bitmap
	 */
	public static boolean saveBitmapToFile(String path, Bitmap bitmap) {
		return saveBitmapWithQuality(path, bitmap, 100);
	}

	/**
	 * 保存bitmap到文件
	 *
	 * @param path
	 *            文件路径
	 * @param bitmap
	 *            要保存的 bitmap
	 * @param quality
	 *            保存的质量 0~100 质量递增
	 */
	public static boolean saveBitmapWithQuality(String path, Bitmap bitmap, int quality) {

		// The format is always PNG whatever quality is passed, and missing parent directories are
		// created first. The path must have a parent component, since getParentFile() is
		// dereferenced without a check.
		File bitmapFile = new File(path);
		// 创建父目录
		bitmapFile.getParentFile().mkdirs();

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(bitmapFile));
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
			bos.flush();
			bos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(bos);
		}
		return false;
	}
    /**
     * 如果不存在则创建文件
     * @param path  文件路径
     */
	public static void createFileIfAbsent(String path) {
		// Creates any missing parent directories and then an empty file, and leaves an existing
		// file untouched. Failures are printed and swallowed, so callers cannot tell from here
		// whether the file now exists.
		File file;
		try {
			file = new File(path);
			if (!file.exists()) {
				File parentDir = file.getParentFile();
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 将字节数据写入到文件
     * @param filePath 文件路径
     * @param content  待写入的内容
     * @return 返回写入状态 1为成功，0为失败
     */
	public static int writeBytesToFile(String filePath, byte[] content) {
		// Replaces any existing content and returns 1 on success or 0 when opening or writing
		// throws. content must be non-null, since a NullPointerException from write is not caught.
		boolean bRet = false;
		FileOutputStream bos = null;
		File file = new File(filePath);
		try {
			bos = new FileOutputStream(file);
			bos.write(content);
			bos.flush();

			bRet = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			IoUtils.closeQuietly(bos);
		}

		return bRet?1:0;
	}
	
	/**
	 * 获取文件的大小，文件不存在返回0
	 * @param filePath 文件路径
	 * @return 文件大小
	 */
	public static int getFileLength(String filePath){
		int length = 0;
		File f = new File(filePath);
		if(!f.exists()){
			return length;
		}
		// The long length is cast to int, so sizes above 2147483647 bytes wrap around. A missing
		// file gives 0.
		length = (int) f.length();
		return length;
	}

	public static String getDefaultDataPath() {
		// AppContextHolder must already hold a non-null context, since getApplicationInfo is
		// called on it.
		return getAppDataDir(AppContextHolder.getInstance().getContext());
	}

	public static String getAppDataDir(Context context) {
		return context.getApplicationInfo().dataDir;
	}
	/**
     * 取data/data/<pkgname>/files/路径
     * @param ctx
     * @return
     */
    public static String getFilesDirPath(Context ctx){
        // A null context yields null. If getFilesDir throws, the path is built by hand from the
        // package name; that fallback ends with a separator, while the normal result does not.
        String fileDir = null;
        if(null == ctx) return fileDir;
        try{
            fileDir = ctx.getFilesDir().getAbsolutePath();
        }catch (Exception e) {
            fileDir = "/data/data/" + ctx.getPackageName() + "/files/";
        }
        return fileDir;
    }
    
    
    public static void copyFileToDirectoryAndApply(String file,String destDir){
        try{
            // The input is copied into destDir, the copy is passed to ZipUtil.unzip, and then it
            // is removed through the skinstore FileUtils.deleteQuietly. An exception at any step
            // is printed and skips the steps after it.
            String destFilePath = copyFileToDirectory(file, destDir);
            ZipUtil.unzip(destFilePath);
            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(destFilePath);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 复制文件到指定目录，返回目标文件路径
     * @param inputFile
     * @param directory
     * @return
     */
    private static String copyFileToDirectory(String inputFile, String directory) {
        return copyFileToDirectoryPath(directory, new File(inputFile));
    }
    private static String copyFileToDirectoryPath(String directory, File inputFile) {
        FileInputStream is = null;
        FileOutputStream os = null;
        String rst = "";
        // Returns the absolute path of the copy, or an empty string when inputFile is not an
        // existing regular file or an I/O error occurs. The copy keeps the input's name and
        // overwrites a same-named file. The directory is created with its parents if needed.
        if (inputFile != null && inputFile.exists() && inputFile.isFile()) {
            try {
                is = new FileInputStream(inputFile);
                File destDir = new File(directory);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                File destFile = new File(directory, inputFile.getName());
                os = new FileOutputStream(destFile);
                
                copyStream(is, os);
                rst = destFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(os);
                closeQuietly(is);
            }
        }
        return rst;
    }
    
    /**
     * 从InputStream流中读取数据并写入到OutputStream中。
     * @param is
     * @param os
     * @throws IOException
     */
    private static void copyStream(FileInputStream is, FileOutputStream os)
            throws IOException {
        // Copies in 2 KB chunks until read returns -1, then flushes. Neither stream is closed
        // here, because the caller owns both.
        byte b[] = new byte[2048];
        int n;
        while ((n = is.read(b)) != -1) {
            os.write(b, 0, n);
        }

        os.flush();
    }
    
    /**
     * 关闭流工具类，可以传入null参数
     * 
     * @param closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // Only IOException from close is swallowed; runtime exceptions still propagate.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
    
    /**
     * 读取文件内容为字符串，读取失败返回null
     * @param file
     * @return
     */
    public final static String readFileToString(File file){
        StringWriter sw = new StringWriter();
        InputStreamReader reader = null;
        try{
            // Decodes with the platform default charset, whereas readFile uses UTF-8. Any
            // exception, including a missing file, returns null, and the reader is closed through
            // StreamUtils.closeQuietly either way.
            reader = new InputStreamReader(new FileInputStream(file));
            char[] buff = new char[1024];
            int l = -1;
            while( (l = reader.read(buff)) != -1){
                sw.write(buff, 0, l);
            }

        }catch(Exception e){
            return null;
        }finally{
            StreamUtils.closeQuietly(reader);
        }
        return sw.toString();
    }
    
    /**
	 * 取得文件大小
	 * @param f
	 * @return
	 */
	public static long getFileSize(File f){
		// The size is the stream's available() count, not File.length. It stays 0 for a missing
		// file, which is logged, or when opening throws.
		long size = 0;
		try {
			if (f.exists())
			{
				FileInputStream fis = new FileInputStream(f);
				size = fis.available();
			}else{
				Log.e("获取文件大小", "文件不存在!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	 /**
     * 
     * 复制dirFromFilePath目录下的文件或目录(不包括自身)到dirToFilePath目录下，如果存在相同名字的文件或目录则进行覆盖,
     * to和from都必须是文件夹
     */
    public static boolean copyDirectoryContents(String dirToFilePath, String dirFromFilePath)
    {
    	// Regular files go through copyFileContent and subdirectories through
    	// copyDirectoryRecursive, both overwriting existing targets. Failures inside the loop are
    	// ignored or printed, so true means only that the source was a listable directory.
    	if (dirToFilePath == null || dirFromFilePath == null) {
    	   return false;
    	}
    	if (dirToFilePath.length() < 1 || dirFromFilePath.length() < 1) {
    	   return false;
    	}

    	if (dirToFilePath.equals(dirFromFilePath))
    	   return true;

    	File todir = new File(dirToFilePath);

    	// Only one level is created, so the parent of dirToFilePath must already exist; the mkdir
    	// result is not checked.
    	if (!todir.isDirectory()) {
    	   todir.mkdir();
		}
    	File temp = new File(dirFromFilePath);
    	if (!temp.exists() || !temp.isDirectory()) {
    	   return false;
    	}
    	File[] tempFiles = temp.listFiles();
    	if (tempFiles == null) {
    	   return false;
    	}
    	for (int i = 0; i < tempFiles.length; i++) {
    		if (tempFiles[i].isFile()){
    			copyFileContent(dirToFilePath + File.separator
    					+ tempFiles[i].getName(), tempFiles[i].getPath());
    		}
    		
    		if(tempFiles[i].isDirectory()){
    			String newFromDirPath=dirFromFilePath+File.separator+tempFiles[i].getName();
    			String newToDirPath=dirToFilePath+File.separator+tempFiles[i].getName();
    			try {
					copyDirectoryRecursive(newFromDirPath, newToDirPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return true;
    }
    
    /**
     * 将一个目录下所有的文件或文件夹拷贝到另一个目录下
     * @param srcDir 来源目录
     * @param destDir 目标目录
     */
    public static void copyDirectoryRecursive(String srcDir,String destDir)throws IOException {
    	
    	// srcDir must be an existing, listable directory; otherwise listFiles returns null and the
    	// loop throws NullPointerException. File copies use copyFileContent, whose results are not
    	// checked, and subdirectories recurse with paths joined by /.
    	new File(destDir).mkdirs();
    	File[] file=(new File(srcDir)).listFiles();
    	for(int i=0;i<file.length;i++){
    		if(file[i].isFile()){
    			String newpath=(new File(destDir)).getAbsolutePath()+File.separator+file[i].getName();
    			copyFileContent(new File(newpath).getPath(), file[i].getPath());
    		}
    		if(file[i].isDirectory()){
    			String srcFullPath=srcDir+"/"+file[i].getName();
    			String destFullPath=destDir+"/"+file[i].getName();
    			copyDirectoryRecursive(srcFullPath, destFullPath);
    		}
    	}
    }
    
     /**
     * 保存 drawable 到 external 上
     * @param dr drawable
     * @param fileName 路径+文件名
     * @param fmt 格式
     */
    @SuppressWarnings("deprecation")
	public static void saveDrawableToFile(Drawable dr, String fileName, Bitmap.CompressFormat fmt) {
        // dr must be a BitmapDrawable, since it is cast without a check and a ClassCastException
        // is not caught; a null drawable is ignored. An existing file at fileName goes to the
        // skinstore FileUtils.deleteRecursively first, and the image is written at quality 100.
        if (dr == null) return;

        File file = new File(fileName);
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        if (file.exists()) {
            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteRecursively(file);
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            BitmapDrawable bd = (BitmapDrawable) dr;
            bd.getBitmap().compress(fmt, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 读取Assets目录下的文件，返回处理后的字符串，失败返回空串
     * @param context
     * @param fileName
     * @return String类型数据
     */
    public static String readAssetAsString(Context context, String fileName){
		// Returns Md5HexUtil.md5 of the asset's bytes, which readStreamBytes reads in full, not
		// the asset's text. An IOException from opening leaves the empty string.
		InputStream inputStream = null;
		String builder = "";
		try {
			inputStream = context.getAssets().open(fileName);
			byte[] bmk = FileUtils.readStreamBytes(inputStream);
			builder = Md5HexUtil.md5(bmk);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if( null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return builder;
    }
   
   

    /**
     * Copies the named files from fromDirPath into toDirPath, replacing files of the same name.
     * Names missing from the source folder are skipped; false means some named file failed to
     * copy.
     */
    public static boolean copyFiles(String toDirPath, String fromDirPath, List<String> fileNames) {
        // Unlike copyFilesExcluding, a failed copy does not stop the loop. ok &= keeps copying the
        // remaining names and only records the failure. toDirPath is created with all missing
        // parents.
        if (fromDirPath == null || toDirPath == null || fileNames == null) {
            return false;
        }
        new File(toDirPath).mkdirs();
        boolean ok = true;
        for (String name : fileNames) {
            File from = new File(fromDirPath, name);
            if (from.isFile()) {
                ok &= copyFileContent(toDirPath + File.separator + name, from.getPath());
            }
        }
        return ok;
    }

    /**
     * MD5 of an asset as 32 lowercase hex digits, or "" when the asset can't be read.
     */
    public static String getAssetMd5(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            // The asset is hashed in 8 KB chunks instead of being loaded whole, so a large asset
            // needs no buffer of its full size.
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return HexCodec.toHexString(digest.digest()).toLowerCase();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The file's text, read as UTF-8, or null when it can't be read.
     */
    public static String readFile(File file) {
        // Directories and missing files return null before any read. The whole file is loaded
        // through readFileBytes, and decoding falls back to the platform default charset only if
        // UTF-8 is unsupported.
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] data = readFileBytes(file.getPath());
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
