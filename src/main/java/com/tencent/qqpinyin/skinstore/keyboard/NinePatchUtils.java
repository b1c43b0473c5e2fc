/*
 * Builds a NinePatchDrawable from a plain bitmap by serializing a nine-patch chunk in memory
 * rather than reading one from a .9.png. create turns a Rect into one horizontal and one vertical
 * stretch range, and buildChunk lays those ranges out in the binary chunk that NinePatchDrawable
 * takes.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class NinePatchUtils {
	private static class Range {
		private int start;
		private int end;

		Range(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}
    private static NinePatchDrawable createNinePatch(Resources res, Bitmap bitmap, List<Range> xRange, List<Range> yRange, String srcName) {
        ByteBuffer buffer = buildChunk(xRange, yRange);

        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(res, bitmap, buffer.array(), new Rect(), srcName);
        return ninePatchDrawable;
    }

    private static ByteBuffer buildChunk(List<Range> xRange, List<Range> yRange) {
        // 计算缓存大小

        int bufferSize = 32 + xRange.size() * 8 + yRange.size() * 8 + 9 * 4;

        // Native byte order because the chunk is read by the platform's native code.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.nativeOrder());

        // was translated
        buffer.put((byte) 0x01);
        // divx size
        buffer.put((byte) (xRange.size() * 2));
        // divy size
        buffer.put((byte) (yRange.size() * 2));
        // color size
        buffer.put((byte) 9);
        // skip
        buffer.putInt(0);
        buffer.putInt(0);

        // padding
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        // skip 4 bytes
        buffer.putInt(0);

        // put x divs
        for (Range range : xRange) {
            buffer.putInt(range.start);
            buffer.putInt(range.end);
        }

        // put y divs
        for (Range range : yRange) {
            buffer.putInt(range.start);
            buffer.putInt(range.end);
        }

        // put colors
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);

        return buffer;
    }

    public static NinePatchDrawable create(Context context, Bitmap bitmap, Rect padding) {
        // The Rect is taken as stretch coordinates, not insets: Rect(10, 5, 30, 20) stretches
        // columns 10 to 30 and rows 5 to 20.
        Range widthRange = new Range(padding.left, padding.right);
        Range heightRange = new Range(padding.top, padding.bottom);

        List<Range> widthRanges = new ArrayList<>();
        widthRanges.add(widthRange);

        List<Range> heightRanges = new ArrayList<>();
        heightRanges.add(heightRange);

        NinePatchDrawable ninePatchDrawable = createNinePatch(context.getResources(), bitmap, widthRanges, heightRanges, null);
        return ninePatchDrawable;
    }
}
