/*
 * Fixed-capacity FIFO of short or byte samples, stored in an array one slot longer than the
 * capacity so that equal read and write positions mean empty. write drops what does not fit, and
 * forceWrite discards the oldest data to make room. read and peek copy out in order across the
 * wrap point, and an emptied buffer restarts both positions at zero. Arrays passed in must match
 * the element type chosen by the constructor, or System.arraycopy throws ArrayStoreException.
 */
package com.evrovan.speech.longasr.d;

public final class RingBuffer {
    private final Object data;

    private final int capacity;

    private int readPos;

    private int writePos;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.readPos = 0;
        this.writePos = 0;
        data = new short[capacity + 1];
    }

    /**
     * Choosing this overload makes the store a byte[]; the value of elementType is not read.
     */
    public RingBuffer(int capacity, byte elementType) {
        this.capacity = capacity;
        this.readPos = 0;
        this.writePos = 0;
        data = new byte[capacity + 1];
    }

    /**
     * Adds the array length capacity+1 once the write position has wrapped. For example, capacity
     * 4, readPos 3 and writePos 1 give 1+5-3 = 3.
     */
    public final int size() {
        return writePos >= readPos ? writePos - readPos : (writePos + capacity + 1 - readPos);
    }

    private int free() {
        return capacity - size();
    }

    /**
     * Requires size no greater than free(), and copying starts at srcData index 0. When writePos
     * is behind readPos the free gap is contiguous. Otherwise the tail up to the array end is
     * filled first and the remainder goes to index 0.
     */
    private void copyIn(Object srcData, int size) {
        if (writePos < readPos) {
            System.arraycopy(srcData, 0, data, writePos, size);
            writePos += size;
        } else {
            int remainingSize = Math.min(size, capacity + 1 - writePos);
            System.arraycopy(srcData, 0, data, writePos, remainingSize);
            writePos = (writePos + remainingSize) % (capacity + 1);

            {
                int wrappedSize = size - remainingSize;
                if (wrappedSize > 0) {
                    System.arraycopy(srcData, 0+remainingSize, data, 0, wrappedSize);
                    writePos = wrappedSize;
                }
            }
        }
    }

    public final void skip(int size) {
        readPos = (readPos + Math.min(size, size())) % (capacity + 1);
    }

    public final int write(Object ptr, int size) {
        int minimum = Math.min(size, free());
        copyIn(ptr, minimum);
        return minimum;
    }

    /**
     * Keeps the newest data. If size exceeds the free space, the oldest size-free elements are
     * skipped first. If size reaches capacity, only the last capacity elements of ptr are kept:
     * for example, capacity 4 and size 6 copy ptr[2..5] and leave the buffer full.
     */
    public final void forceWrite(Object ptr, int size) {
        int minimum = free();

        if (size <= minimum) {
            copyIn(ptr, size);
        } else if (size < capacity) {
            int skipSize = (size - minimum);
            skip(skipSize);
            copyIn(ptr, size);
        } else {
            int srcPos = size + 0 - capacity;
            System.arraycopy(ptr, srcPos, data, 0, capacity);
            readPos = 0;
            writePos = capacity;
        }
    }

    /**
     * Copies at most size() elements into buffer from index 0, in two pieces when the data wraps,
     * and returns the count copied.
     */
    public final int read(Object buffer, int copySize) {
        final int size = Math.min(copySize, size());
        if (readPos <= writePos) {
            System.arraycopy(data, readPos, buffer, 0, size);
            readPos += size;
        } else {
            int firstPart = Math.min(size, capacity + 1 - readPos);
            System.arraycopy(data, readPos, buffer, 0, firstPart);
            readPos = (readPos + firstPart) % (capacity + 1);

            int secondPart = size - firstPart;
            if (secondPart > 0) {
                System.arraycopy(data, 0, buffer, 0 + firstPart, secondPart);
                readPos = secondPart;
            }
        }

        // Restarting at 0 once empty lets the next write run contiguously from the array start.
        if (readPos == writePos) {
            clear();
        }
        return size;
    }

    /**
     * Both positions are restored afterwards because read advances readPos and may call clear().
     */
    public final int peek(Object ptr, int size) {
        int ori_read = readPos;
        int ori_write = writePos;
        final int bytes_read = read(ptr, size);
        readPos = ori_read;
        writePos = ori_write;
        return bytes_read;
    }

    public final void clear() {
        writePos = readPos = 0;
    }
}
