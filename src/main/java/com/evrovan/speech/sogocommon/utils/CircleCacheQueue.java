/*
 * Keeps the most recent capacity audio samples. put appends, and once full it drops the oldest
 * samples to make room; get reads what is held, and reset empties it.
 */
package com.evrovan.speech.sogocommon.utils;

//本类并非线程安全
public class CircleCacheQueue {
  private short[] data;
  private int capacity;
  private int index;

  public CircleCacheQueue(int capacity) {
    data = new short[capacity];
    this.capacity = capacity;
    index = 0;
  }

  public void put(short[] newData) {
    if (null == newData || newData.length == 0) {
      return;
    }
    int newDataLen = newData.length;

    if (capacity - index >= newDataLen) {
      System.arraycopy(newData, 0, data, index, newDataLen);
      index += newDataLen;
    } else {
      // A batch longer than the whole buffer keeps only its last capacity samples.
      if (newDataLen > capacity) {
        System.arraycopy(newData, newDataLen - capacity, data, 0, capacity);
        index = capacity;
        return;
      }
      // Example: capacity 10, index 8, 5 new samples gives del 3, so old samples 3..7 move to 0..4
      // and the new ones fill 5..9.
      int del = newDataLen - (capacity - index);
      short[] tmp = new short[capacity];
      System.arraycopy(data, 0, tmp, 0, index);
      System.arraycopy(tmp, del, data, 0, index - del);
      System.arraycopy(newData, 0, data, capacity - newDataLen, newDataLen);
      index = capacity;
    }
  }

  public short[] get() {
    if (index == capacity) {
      // When full, the backing array itself is returned, so later puts change what the caller
      // holds.
      return data;
    } else {
      // only return whole blocks of 320 samples
      int noneZeroLen = (index / 320) * 320;
      // With index 700 the copy holds the first 640 samples, and below 320 it is empty.
      short[] tmpData = new short[noneZeroLen];
      System.arraycopy(data, 0, tmpData, 0, noneZeroLen);
      return tmpData;
    }
  }

  public void reset() {
    // A fresh array leaves any array returned earlier by get unchanged.
    data = new short[capacity];
    index = 0;
  }

}
