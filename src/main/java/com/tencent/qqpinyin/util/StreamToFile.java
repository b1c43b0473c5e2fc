/*
 * Copies an InputStream into a file named by a directory string plus a file name. saveStreamToFile
 * validates the arguments and prepares the directory, then passes the byte copy to writeStream.
 */
package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.skinstore.helper.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamToFile
{
  private static boolean initialized = false;
  protected static byte[] buffer = new byte[8192];

  public static boolean saveStreamToFile(InputStream paramInputStream, String paramString1, String paramString2)
    throws IOException
  {
    boolean bool;
    // Returns false without touching the file system when the stream is null or either string is
    // null or empty.
    if ((paramInputStream != null) && (paramString1 != null) && (!paramString1.equals("")) && (paramString2 != null) && (!paramString2.equals("")))
    {
      try
      {
        // The target path is paramString1 + paramString2 with no separator added, so the directory
        // string must end with one.
        File localFile = new File(paramString1);
        if (localFile.exists())
        {
          // An existing non-directory at the directory path is deleted, and a missing path is
          // created with mkdirs.
          if (!localFile.isDirectory())
            localFile.delete();
        }
        else if (!localFile.exists())
          localFile.mkdirs();
        writeStream(paramInputStream, paramString1 + paramString2);
        bool = true;
      }
      catch (IOException localIOException)
      {
        // The exception is logged and then rethrown, so callers still receive it.
        localIOException.printStackTrace();
        throw localIOException;
      }
    }
    else
    {
      bool = false;
    }
    return bool;
  }

  private static void writeStream(InputStream paramInputStream, String paramString)
    throws IOException, FileNotFoundException
  {
    FileOutputStream localFileOutputStream = null;
    BufferedOutputStream localBufferedOutputStream = null;
    try
    {
      localFileOutputStream = new FileOutputStream(paramString);
      localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream, 8192);
      byte[] arrayOfByte = new byte[8192];
      while (true)
      {
        // Copies in 8 KB chunks until read returns 0 or -1.
        int i = paramInputStream.read(arrayOfByte, 0, 8192);
        if (i <= 0)
          break;
        localBufferedOutputStream.write(arrayOfByte, 0, i);
      }
      localBufferedOutputStream.flush();
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      throw localFileNotFoundException;
    }
    catch (IOException localIOException)
    {
      throw localIOException;
    }
    finally
    {
      // Closed in the finally block whether or not the copy fails, with the buffered stream first
      // so its data reaches the file stream.
      IoUtils.closeQuietly(localBufferedOutputStream);
      IoUtils.closeQuietly(localFileOutputStream);
    }
  }
}
