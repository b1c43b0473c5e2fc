/*
 * Reads the archive comment of the app's own APK, returning "1" when the comment is empty or
 * cannot be read. On API 19 and later it uses ZipFile.getComment; older releases go through
 * readZipComment. That method scans backwards for the end-of-central-directory record, rejects
 * multi-disk archives and notes Zip64 ones, then decodes the trailing comment as UTF-8 with the
 * help of readShort and EndOfCentralDirectory.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipCommentReader
{
  public static String getApkComment(Context paramContext)
  {
    String str1 = paramContext.getPackageCodePath();
    String str2 = "1";
    try
    {
      // ZipFile.getComment is available only from API 19, so older releases parse the file
      // directly.
      if (Build.VERSION.SDK_INT >= 19)
      {
        ZipFile localZipFile = new ZipFile(str1);
        str2 = localZipFile.getComment();
        localZipFile.close();
      }
      else
      {
        RandomAccessFile localRandomAccessFile = new RandomAccessFile(new File(str1), "r");
        try
        {
          str2 = readZipComment(localRandomAccessFile);
        }
        finally
        {
          localRandomAccessFile.close();
        }
      }
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      // IO failures are only logged, and the method then returns the default "1".
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    // Covers null or empty comments from either path.
    return TextUtils.isEmpty(str2) ? "1" : str2;
  }

  private static String readZipComment(RandomAccessFile paramRandomAccessFile)
    throws IOException
  {
    // the end of central directory record is at least 22 bytes long
    long l1 = 22L + 0L;
    // l2 is the last offset where a 22-byte record could start, so a 100000-byte file gives 99978.
    long l2 = paramRandomAccessFile.length() - l1;
    if (l2 < 0L)
      throw new ZipException("File too short to be a zip file: " + paramRandomAccessFile.length());
    paramRandomAccessFile.seek(0L);
    // ZIP fields are little-endian, so the big-endian readInt is byte-reversed. The first four
    // bytes must match the expected header signature, and finding the end-of-central-directory
    // signature there instead means an empty archive.
    int i = Integer.reverseBytes(paramRandomAccessFile.readInt());
    if (i == 101010256L)
      throw new ZipException("Empty zip archive not supported");
    if (i != 67324752L)
      throw new ZipException("Not a zip archive");
    // A comment holds at most 65535 bytes, so the backward scan stops 65536 bytes before l2, or at
    // 0. For the 100000-byte file that limit is offset 34442.
    long l3 = l2 - 65536L;
    long l4;
    if (l3 < 0L)
      l4 = 0L;
    else
      l4 = l3;
    // scan backwards for the end of central directory signature
    while (true)
    {
      paramRandomAccessFile.seek(l2);
      if (Integer.reverseBytes(paramRandomAccessFile.readInt()) == 101010256L)
        break;
      l2 -= 1L;
      if (l2 >= l4)
        continue;
      throw new ZipException("End Of Central Directory signature not found");
    }
    boolean bool;
    long l5;
    // look for a Zip64 end of central directory locator just before the record
    if (l2 > 20L)
    {
      // The Zip64 locator is 20 bytes long and ends where the record begins.
      paramRandomAccessFile.seek(l2 - 20L);
      if (Integer.reverseBytes(paramRandomAccessFile.readInt()) == 117853008)
      {
        // After the locator's signature come a 4-byte disk number for the Zip64 record, its 8-byte
        // offset and a 4-byte total disk count. Anything other than disk 0 of 1 disk is rejected.
        byte[] arrayOfByte2 = new byte[16];
        paramRandomAccessFile.readFully(arrayOfByte2);
        ByteBuffer localByteBuffer = ByteBuffer.wrap(arrayOfByte2).order(ByteOrder.LITTLE_ENDIAN);
        int j = localByteBuffer.getInt();
        l5 = localByteBuffer.getLong();
        if ((localByteBuffer.getInt() != 1) || (j != 0))
          throw new ZipException("Spanned archives not supported");
      }
      else
      {
        l5 = -1L;
      }
    }
    else
    {
      l5 = -1L;
    }
    if (l5 != -1L)
      bool = true;
    else
      bool = false;
    // Skips the 4-byte signature. The next 18 bytes hold the disk numbers, entry counts, directory
    // size and offset, and the comment length, which leaves the file pointer at the comment's
    // first byte.
    paramRandomAccessFile.seek(l2 + 4L);
    byte[] arrayOfByte1 = new byte[18];
    paramRandomAccessFile.readFully(arrayOfByte1);
    long l6;
    long l7;
    if (bool)
    {
      // For Zip64 archives the entry count and directory offset are left at -1 rather than read
      // from the 16- and 32-bit fields.
      l6 = -1L;
      l7 = -1L;
    }
    else
    {
      // Offsets 0 and 2 are this disk's number and the directory's start disk, and offsets 4 and 6
      // are the entry counts on this disk and in total. Together they must describe a single-disk
      // archive.
      int j = 0xFFFF & readShort(arrayOfByte1, 0);
      int m = 0xFFFF & readShort(arrayOfByte1, 2);
      l6 = 0xFFFF & readShort(arrayOfByte1, 4);
      int n = 0xFFFF & readShort(arrayOfByte1, 6);
      // Bytes 12 to 15, the directory offset, are assembled little-endian and masked to an
      // unsigned value.
      l7 = (ByteOrder.LITTLE_ENDIAN == ByteOrder.BIG_ENDIAN
          ? (arrayOfByte1[12] & 0xFF) << 24 | (arrayOfByte1[13] & 0xFF) << 16 | (arrayOfByte1[14] & 0xFF) << 8 | (arrayOfByte1[15] & 0xFF) << 0
          : (arrayOfByte1[12] & 0xFF) << 0 | (arrayOfByte1[13] & 0xFF) << 8 | (arrayOfByte1[14] & 0xFF) << 16 | (arrayOfByte1[15] & 0xFF) << 24) & 0xFFFFFFFFL;
      if ((l6 != n) || (j != 0) || (m != 0))
        throw new ZipException("Spanned archives not supported");
    }
    int k = 0xFFFF & readShort(arrayOfByte1, 16);
    EndOfCentralDirectory localEndOfCentralDirectory = new EndOfCentralDirectory(l6, l7, k);
    // A comment length of zero returns "1", matching the caller's fallback.
    if (localEndOfCentralDirectory.commentLength > 0)
    {
      byte[] arrayOfByte = new byte[localEndOfCentralDirectory.commentLength];
      paramRandomAccessFile.readFully(arrayOfByte);
      return new String(arrayOfByte, 0, arrayOfByte.length, Charset.forName("UTF-8"));
    }
    return "1";
  }

  private static int readShort(byte[] paramArrayOfByte, int paramInt)
  {
    // Combines two bytes little-endian into a signed short: {0x34, 0x12} gives 4660, and {0xFF,
    // 0xFF} gives -1, which callers mask with 0xFFFF to 65535.
    return ByteOrder.LITTLE_ENDIAN == ByteOrder.BIG_ENDIAN
        ? (int)(short)(paramArrayOfByte[paramInt] << 8 | paramArrayOfByte[paramInt + 1] & 0xFF)
        : (int)(short)(paramArrayOfByte[paramInt + 1] << 8 | paramArrayOfByte[paramInt] & 0xFF);
  }

  /**
   * Holds the parsed record fields; entryCount and centralDirOffset are -1 for Zip64 archives.
   */
  static final class EndOfCentralDirectory
  {
    final long entryCount;
    final long centralDirOffset;
    final int commentLength;

    EndOfCentralDirectory(long paramLong1, long paramLong2, int paramInt)
    {
      this.entryCount = paramLong1;
      this.centralDirOffset = paramLong2;
      this.commentLength = paramInt;
    }
  }
}
