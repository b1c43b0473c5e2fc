/*
 * Holds a byte array that starts at 512 bytes and can be replaced by a larger copy on request,
 * with growth capped at 2560 bytes.
 */
package com.tencent.qqpinyin.util;

public final class ExpandableBuffer {
    private static final int INIT_BUFFER = 512 ;
    private static final int ADD_BUFFER = 512 ;
    private static final int MAX_BUFFER = 2560 ;

    private byte [] buffer;
    int count = 0;
    

    private ExpandableBuffer() {
        buffer = new byte [INIT_BUFFER];
    }
    
    public static ExpandableBuffer create() {
        return new ExpandableBuffer();
    }

    /**
     * A request at or below the current length does nothing, and a request above 2560 also leaves
     * the array unchanged.
     */
    public void ensureCapacity(int len) {
        if ( len > buffer.length ) {
            if (len <= MAX_BUFFER) {
                int newcapacity = Math.max (buffer.length + ADD_BUFFER, len);
                
                // This floor is 1.5 times the length plus 2; a negative value means the int
                // overflowed, so the floor is clamped to Integer.MAX_VALUE.
                int minnewapacity= buffer.length + (buffer.length >> 1) + 2;
                if (minnewapacity < 0) {
                    if (newcapacity < 0)
                        throw new OutOfMemoryError();
                    minnewapacity = 0x7fffffff;
                }
                // Takes the larger value: from 1024 bytes with len 1100, the step gives max(1536,
                // 1100) = 1536 and the floor gives 1538, so 1538 is used.
                newcapacity = newcapacity <= minnewapacity?minnewapacity:newcapacity;
                
                byte [] newbuffer = new byte[newcapacity];
                // Only the first count bytes carry over into the new array.
                System.arraycopy(buffer, 0, newbuffer, 0, count);
                buffer = newbuffer;
            }
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }
    
    

}
