/*
 * Copies one file's bytes to another path and reports success as a boolean; I/O failures are
 * printed rather than thrown. The String overload checks that both paths are non-null, that the
 * source exists and is not a directory, and that the two paths differ, then delegates to the File
 * overload. That overload creates missing parent directories and the target file, streams the
 * content through buffered streams, and closes all four streams in finally.
 */
package com.tencent.qqpinyin.voice.fileutil;

import com.tencent.qqpinyin.skinstore.helper.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopyUtil {

  /**
   * copy File from sourcePath to toPath 复制文件
   *
   * @param sourcePath 源文件路径
   * @param toPath 目标文件路径
   * @return boolean 复制成功返回true;复制失败返回false
   */
  public static boolean copyFile(String sourcePath, String toPath) {
    if ((sourcePath != null) && (toPath != null)) {
      // 原始文件
      File sourceFile = new File(sourcePath);
      if ((sourceFile.exists()) && (!sourceFile.isDirectory())) {
        File targetFile = new File(toPath);
        // Equal paths are refused because opening the output stream on the source would truncate
        // it before it is read.
        if (!sourceFile.equals(targetFile)) {
          return copyFile(sourceFile, targetFile);
        }
      }
    }
    return false;
  }

  /**
   * copy File from sourceFile to targetFile 复制文件
   *
   * @param sourceFile 源文件
   * @param targetFile 目标文件
   * @return boolean 复制成功返回true;复制失败返回false
   */
  public static boolean copyFile(File sourceFile, File targetFile) {
    if ((sourceFile != null) && (targetFile != null)) {
      if (!targetFile.exists()) {
        try {
          File path = targetFile.getParentFile();
          if ((path != null) && (!path.exists())) {
            path.mkdirs();
          }
          // createNewFile returns false if the file already exists by now, for example if it was
          // created after the exists check; the copy then gives up.
          if (!targetFile.createNewFile()) {
            return false;
          }
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
      }
      BufferedInputStream in = null;
      BufferedOutputStream out = null;
      FileOutputStream fo = null;
      FileInputStream fi = null;
      try {
        fi = new FileInputStream(sourceFile);
        in = new BufferedInputStream(fi);
        // FileOutputStream opens without append, so an existing target is overwritten from its
        // start.
        fo = new FileOutputStream(targetFile);
        out = new BufferedOutputStream(fo);
        // Reads in 16 KB chunks and writes exactly c bytes each time, so a short final read, such
        // as 1 000 bytes, adds no padding.
        byte[] buffer = new byte[16 * 1024];
        int c;
        while ((c = in.read(buffer)) != -1) {
          out.write(buffer, 0, c);
        }
        out.flush();
        return true;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return false;
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      } finally {
        // Buffered wrappers are closed before the raw streams they wrap; closeQuietly lets each
        // close run even if an earlier one fails.
        IoUtils.closeQuietly(out);
        IoUtils.closeQuietly(fo);
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(fi);
      }
    }
    return false;
  }
}
