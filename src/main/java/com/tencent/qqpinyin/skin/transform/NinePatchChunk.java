/*
 * Builds and reads Android nine-patch chunk byte arrays, the serialized form that NinePatch and
 * NinePatchDrawable accept alongside a bitmap. Every layout here uses a 32-byte header: a flag
 * byte, three count bytes, 8 skipped bytes, four padding ints (left, right, top, bottom) and 4
 * more skipped bytes. The x-div, y-div and colour int arrays follow the header. deserialize()
 * reads that layout in native byte order, while the byte-array builders write ints least
 * significant byte first through putInt().
 */
package com.tencent.qqpinyin.skin.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    
    public static final int TRANSPARENT_COLOR = 0x00000000;
    /**
     * The colour value that getNinePatchChunk() writes for every region.
     */
    public static final int NO_COLOR = 0x00000001;

    public final Rect mPaddings = new Rect();

    public int[] mDivX;
    public int[] mDivY;
    public int[] mColor;
    
    public static NinePatch createNinePatch(Resources reses, Bitmap image, int top, int left, int bottom, int right, String name) {
        ByteBuffer buffer = getByteBuffer(top, left, bottom, right);
        return new NinePatch(image, buffer.array(), name);
    }
    
    public static NinePatchDrawable createNinePathWithCapInsets(Resources reses, Bitmap bitmap, int top, int left, int bottom, int right, String name) {
        ByteBuffer buffer = getByteBuffer(top, left, bottom, right);
        return new NinePatchDrawable(reses, bitmap, buffer.array(), new Rect(), name);        
    }
     
    /**
     * Returns null when the first byte is zero. The counts are read as signed bytes, and the x and
     * y counts must be even and non-zero or a RuntimeException is thrown.
     */
    public static NinePatchChunk deserialize(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());

        boolean wasDeserialized = buffer.get() != 0;
        if (!wasDeserialized) {
            return null;
        }

        NinePatchChunk data = new NinePatchChunk();

        data.mDivX = new int[buffer.get()];
        data.mDivY = new int[buffer.get()];
        data.mColor = new int[buffer.get()];

        checkDivCount(data.mDivX.length);
        checkDivCount(data.mDivY.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        data.mPaddings.left = buffer.getInt();
        data.mPaddings.right = buffer.getInt();
        data.mPaddings.top = buffer.getInt();
        data.mPaddings.bottom = buffer.getInt();

        // skip 4 bytes
        buffer.getInt();

        readIntArray(data.mDivX, buffer);
        readIntArray(data.mDivY, buffer);
        readIntArray(data.mColor, buffer);

        return data;
    }

    /**
     * Divs come in start/end pairs, so 0 or an odd count such as 3 is rejected.
     */
    private static void checkDivCount(int length) {
        if (length == 0 || (length & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    /**
     * Builds a fixed 56-byte chunk: 4 count bytes, a 28-byte header with zero padding, x divs at
     * left and right, y divs at top and bottom, then two colour ints of 1. That is 4 + 28 + 16 + 8
     * = 56.
     */
    private static ByteBuffer getByteBuffer(int top, int left, int bottom, int right) {
        ByteBuffer buffer = ByteBuffer.allocate(56).order(ByteOrder.nativeOrder());
        
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        
        buffer.putInt(0);
        buffer.putInt(0);
        
        buffer.putInt(0);        
        buffer.putInt(0);
        buffer.putInt(0);        
        buffer.putInt(0);
        
        buffer.putInt(0);
        
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        
        buffer.putInt(1);
        buffer.putInt(1);
        
        return buffer;
    }
    
    
    /**
     * Each count is stored in one byte, so array lengths must stay within a signed byte. The
     * colour count is (x+1)*(y+1); for example, 2 x-divs and 2 y-divs give 9 colours and an array
     * of 32 + 4*(2+2+9) = 84 bytes.
     */
    public static byte[] getNinePatchChunk(int[] xDivs, int[] yDivs) {
        final byte xDivsNum = (byte) (xDivs.length & 0xFF);            // byte
        final byte yDivsNum = (byte) (yDivs.length & 0xFF);            // byte
        final byte colorsNum = (byte) ((xDivsNum+1) * (yDivsNum+1));   // byte
        final byte[] ninePatchChunk = new byte[32 + 4*(xDivsNum + yDivsNum + colorsNum)];

        ninePatchChunk[0] = 1;
        ninePatchChunk[1] = xDivsNum;
        ninePatchChunk[2] = yDivsNum;
        ninePatchChunk[3] = colorsNum;

        int pos = 0;
        for(int i = 0; i < 24; ++i)
            ninePatchChunk[12+i] = (byte) (0);

        // Padding left, right, top and bottom are all set to 5 at offsets 12 to 24, matching the
        // order deserialize() reads.
        putInt(ninePatchChunk, 12, 5);
        putInt(ninePatchChunk, 16, 5);
        putInt(ninePatchChunk, 20, 5);
        putInt(ninePatchChunk, 24, 5);

        putInt(ninePatchChunk, 28, 0);
        pos = 32;

        for(int i = 0; i < xDivs.length; ++i) {
            putInt(ninePatchChunk, pos, xDivs[i]);
            pos += 4;
        }

        for(int i = 0; i < yDivs.length; ++i) {
            putInt(ninePatchChunk, pos, yDivs[i]);
            pos += 4;
        }

        for(int i = 0; i < colorsNum; ++i) {
            putInt(ninePatchChunk, pos, NO_COLOR);
            pos += 4;
        }

        return ninePatchChunk;
    }
    
    /**
     * Fields the caller does not supply, including padding, stay zero. Div values from 0 to 254
     * are written as one low byte, and the other three bytes stay zero, which equals a
     * little-endian int. Any other value goes through putInt(). Example: 3 becomes 03 00 00 00.
     * Only the low byte of each colour is written.
     */
    public static byte[] makeNinePatchData(int[] xDivs, int[] yDivs, int[] colors) {
        final byte xDivsNum = (byte) xDivs.length;            // byte
        final byte yDivsNum = (byte) yDivs.length;            // byte
        final byte colorsNum = (byte) colors.length;   // byte

        final byte[] ninePatchChunk = new byte[32 + 4*(xDivsNum + yDivsNum + colorsNum)];
        
        ninePatchChunk[0] = 1;
        ninePatchChunk[1] = xDivsNum;
        ninePatchChunk[2] = yDivsNum;
        ninePatchChunk[3] = colorsNum;
        
        for (int i = 0; i < xDivsNum; i++) {
            if (xDivs[i] < 0 || xDivs[i] >= 255) {
                putInt(ninePatchChunk, 32 + i * 4, xDivs[i]);
            } else {
                ninePatchChunk[32 + i * 4] = (byte) xDivs[i];
            }
        }
        
        for (int i = 0; i < yDivsNum; i++) {
            if (yDivs[i] < 0 || yDivs[i] >= 255) {
                putInt(ninePatchChunk, 32 + (xDivsNum + i) * 4, yDivs[i]);
            } else {
                ninePatchChunk[32 + (xDivsNum + i) * 4] = (byte) yDivs[i];
            }
        }
        
        for (int i = 0; i < colorsNum; i++) {
            ninePatchChunk[32 + (xDivsNum + yDivsNum + i) * 4 ] = (byte) colors[i];
        }
        
        return ninePatchChunk;
    }


    /**
     * Writes num little-endian; for example, 300 becomes 2C 01 00 00.
     */
    private static void putInt(byte[] arr, int pos, int num) {
        arr[pos+0] = (byte) (num & 0xFF);
        num >>= 8;
        arr[pos+1] = (byte) (num & 0xFF);
        num >>= 8;
        arr[pos+2] = (byte) (num & 0xFF);
        num >>= 8;
        arr[pos+3] = (byte) (num & 0xFF);
    }

    private static void readIntArray(int[] data, ByteBuffer buffer) {
        for (int i = 0, n = data.length; i < n; ++i) {
            data[i] = buffer.getInt();
        }
    }

    private static final int[] mColors1 = {NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,
        NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,
        NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,
        NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR};
    
    
    private static final int[] mColors = {NO_COLOR,NO_COLOR,NO_COLOR,
        NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR,NO_COLOR}; 
}
