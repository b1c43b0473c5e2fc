/*
 * One shared background thread writes queued byte data to files in arrival order. addWriteFile
 * queues an entry and starts the thread on first use, and run hands each entry to
 * FileUtils.writeByteArray2SDCard.
 */
package com.evrovan.speech.sogocommon.utils;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class FileThread extends Thread {
  private static FileThread sInstance;

  public static FileThread getInstance() {
    if (sInstance == null) {
      synchronized (FileThread.class) {
        if (sInstance == null){
          sInstance = new FileThread();
        }
      }
    }
    return sInstance;
  }

  private LinkedBlockingQueue<WriteFileModel> fileModelBlockingDeque = new LinkedBlockingQueue<WriteFileModel>();

  public void addWriteFile(WriteFileModel writeFileModel) {
    Log.d("filelog", writeFileModel.toString());
    fileModelBlockingDeque.offer(writeFileModel);
    try {
      // This starts the consumer only on the first call, because a second start would throw.
      if(!this.isAlive()){
        start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void run() {
    while (true) {
      WriteFileModel writeFileModel = null;
      try {
        // take blocks until an entry arrives. If interrupted, the model stays null and the loop
        // waits again.
        writeFileModel = fileModelBlockingDeque.take();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      if (writeFileModel != null) {
        FileUtils.writeByteArray2SDCard(writeFileModel.path, writeFileModel.fileName, writeFileModel.data, writeFileModel
                .isAppend);
      }
    }
  }

}
