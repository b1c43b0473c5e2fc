/*
 * Holds a byte array that grows on request up to 2560 bytes; requests beyond that cap, or within
 * the current length, leave it unchanged. grow copies only the first size bytes, and nothing here
 * but the constructor sets size, so callers must keep it current.
 */
package com.tencent.qqpinyin.util;

public class GrowableByteBuffer {
	
	private static final int MAX_BUFFER_SIZE = 2560;
	private static final int MIN_ALLOWCATE_SIZE = MAX_BUFFER_SIZE / 5;
	
	private byte[] buffer;
	
	int size;
	
	private GrowableByteBuffer(int length) {
		buffer = new byte[length];
		size = 0;
	}
	
	public static GrowableByteBuffer allocate(int capaticy) {
		if(capaticy <= 0)
			throw new IllegalArgumentException("capacity should be larger than 0");
		
		return new GrowableByteBuffer(capaticy);
	}
	
	public void ensureCapacity(int minCapacity) {
		
		byte[] byteBuffer = buffer;
		
		if(minCapacity > byteBuffer.length && minCapacity <= MAX_BUFFER_SIZE) {
			// With a length of 100, asking for 150 calls grow(612), because the step is 2560 / 5 =
			// 512. grow's 1.5x + 2 gives 152, so 612 wins.
			grow(Math.max(byteBuffer.length + MIN_ALLOWCATE_SIZE, minCapacity));
		}
		
	}

    private void grow(int minCapacity) {
    	
    	byte[] byteBuffer = buffer;
    	
        int oldCapacity =byteBuffer.length;
        int newCapacity = oldCapacity + (oldCapacity >> 1) + 2;
        if (newCapacity < 0) {
        	if(minCapacity < 0)
        		throw new OutOfMemoryError();
        	else
        		newCapacity = Integer.MAX_VALUE;
        }
        int size = (minCapacity <= newCapacity) ?
        				newCapacity : minCapacity;
        
        byte[] newBuffer = new byte[size];
        System.arraycopy(buffer, 0, newBuffer, 0, this.size);
        buffer = newBuffer;
    }
	
	public byte[] getBuffer() {
		return buffer;
	}
}
