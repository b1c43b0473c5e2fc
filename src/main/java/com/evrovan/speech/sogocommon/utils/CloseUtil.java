/*
 * Closes any number of input or output streams, skipping a null array and null entries, and prints
 * any failure instead of throwing it.
 */
package com.evrovan.speech.sogocommon.utils;

import java.io.InputStream;
import java.io.OutputStream;

public class CloseUtil {
  public static void close(InputStream... streams) {
    try {
      if (streams == null) {
        return;
      }

      // An exception on one stream ends the loop, so later streams in the list are not closed.
      for (InputStream stm : streams) {
        if (stm != null) {
          stm.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void close(OutputStream... streams) {
    try {
      if (streams == null) {
        return;
      }

      for (OutputStream stm : streams) {
        if (stm != null) {
          stm.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
