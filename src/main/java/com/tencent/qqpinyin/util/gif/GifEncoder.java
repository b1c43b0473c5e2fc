/*
 * Encodes bitmaps into an animated GIF89a stream one frame at a time. start writes the header and
 * takes the output stream, noting whether the encoder owns it. The first addFrame fixes the size
 * and writes the screen descriptor and the optional loop block. Each frame is then reduced to its
 * own palette by buildPalette and mapPixels, described by a control extension and an image
 * descriptor, and compressed by LzwWriter into length-prefixed sub-blocks. finish writes the
 * trailer and resets the state so start can be called again. Delay and disposal settings apply to
 * frames added after they change.
 */
package com.tencent.qqpinyin.util.gif;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an animated GIF89a: {@link #start} the output, {@link #addFrame} each bitmap, then
 * {@link #finish}. Every frame gets its own colour table, built by median cut from a sample of its
 * pixels (one in {@link #setQuality quality}); pixels less than half opaque become transparent.
 */
public class GifEncoder {

    /**
     * Frame size in pixels: 0 until setSize or the first frame sets it, and fixed once the first
     * frame has written the screen descriptor.
     */
    private int width;
    private int height;
    /**
     * Frame delay in hundredths of a second, the unit the graphic control extension stores.
     */
    private int delay;
    private int repeat = -1;
    private int dispose = -1;
    private int paletteSize = 256;
    private int quality = 10;

    private OutputStream out;
    /**
     * True only when start(String) opened the stream, so closeOpenStream closes just the streams
     * the encoder made itself.
     */
    private boolean closeStream;
    private boolean started;
    private boolean firstFrame = true;

    /** Frame size; when unset, the first frame's size is used. */
    public void setSize(int w, int h) {
        // A side below 1 falls back to 320 wide or 240 high.
        width = w < 1 ? 320 : w;
        height = h < 1 ? 240 : h;
    }

    /** Delay of the frames added from now on, in milliseconds. */
    public void setDelay(int ms) {
        // GIF counts delays in hundredths of a second, so milliseconds are divided by 10 and
        // rounded: 55 ms becomes 6 and 1000 ms becomes 100.
        delay = Math.round(ms / 10.0f);
    }

    /** 0 loops forever, n plays n extra times, -1 (the default) writes no loop count. */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    /** GIF disposal code for the frames added from now on; -1 leaves it unspecified. */
    public void setDispose(int code) {
        dispose = code;
    }

    /** Colours per frame, 2 to 256. */
    public void setPaletteSize(int size) {
        paletteSize = Math.max(2, Math.min(256, size));
    }

    /** Sampling step used to build each palette: 1 looks at every pixel, larger is faster. */
    public void setQuality(int q) {
        quality = Math.max(1, q);
    }

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        // A stream left open by an earlier start(String) is closed before the new one is taken.
        closeOpenStream();
        closeStream = false;
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    public boolean start(String file) {
        try {
            boolean ok = start(new FileOutputStream(file));
            // Set after the inner start, which clears the flag, so that finish closes this file.
            closeStream = true;
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean addFrame(Bitmap im) {
        if (im == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                // This applies only when setSize was never called; the first frame's size is then
                // used for every later frame.
                if (width < 1 || height < 1) {
                    setSize(im.getWidth(), im.getHeight());
                }
                writeLogicalScreen();
                if (repeat >= 0) {
                    // The loop block must follow the screen descriptor and come before any frame,
                    // so it is written once here.
                    writeNetscapeExt();
                }
                firstFrame = false;
            }
            // Pixels outside the bitmap stay 0, whose alpha of 0 makes them transparent; a larger
            // bitmap is cropped to its top-left part.
            int[] argb = new int[width * height];
            int w = Math.min(width, im.getWidth());
            int h = Math.min(height, im.getHeight());
            im.getPixels(argb, 0, width, 0, 0, w, h);

            boolean hasTransparent = false;
            for (int p : argb) {
                // Alpha below 128 counts as transparent, the same test that buildPalette and
                // mapPixels use.
                if ((p >>> 24) < 0x80) {
                    hasTransparent = true;
                    break;
                }
            }
            // Finds the smallest bit depth whose table holds paletteSize colours: 2 gives 1, 100
            // gives 7 (128 entries), 256 gives 8.
            int depth = 1;
            while ((1 << depth) < paletteSize) {
                depth++;
            }
            // With transparency the last table slot is held back for it: at depth 8, up to 255
            // colours are built and index 255 marks the transparent pixels.
            int maxColors = (1 << depth) - (hasTransparent ? 1 : 0);
            int[] palette = buildPalette(argb, maxColors);
            int transIndex = hasTransparent ? (1 << depth) - 1 : 0;
            byte[] indexed = mapPixels(argb, palette, transIndex);

            writeGraphicCtrlExt(hasTransparent, transIndex);
            writeImageDesc(depth);
            // The local table must have exactly 2^depth entries, so slots past the built palette,
            // including the transparent one, are written as black.
            for (int i = 0; i < (1 << depth); i++) {
                int c = i < palette.length ? palette[i] : 0;
                out.write((c >> 16) & 0xff);
                out.write((c >> 8) & 0xff);
                out.write(c & 0xff);
            }
            // GIF needs a minimum LZW code size of at least 2, so a depth-1 table still starts LZW
            // at 2.
            new LzwWriter(indexed, Math.max(2, depth)).encode(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        // Cleared before writing, so a failed trailer write still ends the session.
        started = false;
        boolean ok = true;
        try {
            // 0x3b is the GIF trailer byte.
            out.write(0x3b);
            out.flush();
        } catch (IOException e) {
            ok = false;
        }
        closeOpenStream();
        out = null;
        firstFrame = true;
        return ok;
    }

    private void closeOpenStream() {
        if (closeStream && out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        closeStream = false;
    }

    /**
     * No global table is written, which is why each frame carries its own local table.
     */
    private void writeLogicalScreen() throws IOException {
        writeShort(width);
        writeShort(height);
        out.write(0); // no global colour table
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    /**
     * Application extension: an 11-byte identifier, then a 3-byte sub-block holding id 1 and the
     * 16-bit loop count.
     */
    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicCtrlExt(boolean transparent, int transIndex) throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // An explicit code is cut to its 3 bits. Otherwise frames with transparency use 2 (restore
        // to background) and opaque ones use 0.
        int disp = dispose >= 0 ? dispose & 7 : (transparent ? 2 : 0);
        // Disposal goes in bits 2 to 4 of the packed byte, and bit 0 flags that transIndex is
        // transparent.
        out.write((disp << 2) | (transparent ? 1 : 0));
        writeShort(delay);
        out.write(transIndex);
        out.write(0);
    }

    private void writeImageDesc(int depth) throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // depth - 1 in the low 3 bits encodes a table of 2^depth entries.
        out.write(0x80 | (depth - 1)); // local colour table, not interlaced
    }

    /**
     * GIF stores 16-bit values low byte first.
     */
    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Only the low byte of each char is written, which is enough for the ASCII identifiers
            // used here.
            out.write((byte) s.charAt(i));
        }
    }

    /** Median cut over a sample of the opaque pixels. */
    private int[] buildPalette(int[] argb, int maxColors) {
        // The sampling step shrinks until there are at least four samples per wanted colour, or
        // until every pixel is sampled. For example, with quality 10, 256 colours and a fully
        // opaque 100x100 frame, step 10 yields 1000 samples, under 1024, so the step drops to 2
        // and yields 5000.
        int step = quality;
        List<Integer> sample = new ArrayList<>();
        while (true) {
            sample.clear();
            for (int i = 0; i < argb.length; i += step) {
                if ((argb[i] >>> 24) >= 0x80) {
                    sample.add(argb[i] & 0xffffff);
                }
            }
            if (step == 1 || sample.size() >= maxColors * 4) {
                break;
            }
            step = Math.max(1, step / 4);
        }
        // A frame with no opaque pixel gets a one-entry black palette.
        if (sample.isEmpty()) {
            return new int[] {0};
        }
        int[] colors = new int[sample.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = sample.get(i);
        }
        // Each box is a [start, end) range of colors. The boxes partition the array, which is
        // reordered in place as boxes are split.
        List<int[]> boxes = new ArrayList<>();
        boxes.add(new int[] {0, colors.length});
        while (boxes.size() < maxColors) {
            int best = -1;
            int bestRange = 0;
            int bestShift = 0;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                // A box with fewer than two colours cannot be split.
                if (box[1] - box[0] < 2) {
                    continue;
                }
                // Shifts 0, 8 and 16 test blue, green and red; the box and channel with the widest
                // spread are chosen.
                for (int shift = 0; shift <= 16; shift += 8) {
                    int min = 255, max = 0;
                    for (int i = box[0]; i < box[1]; i++) {
                        int v = (colors[i] >> shift) & 0xff;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                    if (max - min > bestRange) {
                        bestRange = max - min;
                        best = b;
                        bestShift = shift;
                    }
                }
            }
            // Stops early when no box has any spread left, so the palette can end up smaller than
            // maxColors.
            if (best < 0) {
                break;
            }
            int[] box = boxes.get(best);
            sortByChannel(colors, box[0], box[1], bestShift);
            // Splitting at the middle of a box of two or more colours leaves both halves
            // non-empty, so n below is never 0.
            int mid = (box[0] + box[1]) / 2;
            boxes.set(best, new int[] {box[0], mid});
            boxes.add(new int[] {mid, box[1]});
        }
        int[] palette = new int[boxes.size()];
        for (int b = 0; b < boxes.size(); b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0;
            int n = box[1] - box[0];
            for (int i = box[0]; i < box[1]; i++) {
                r += (colors[i] >> 16) & 0xff;
                g += (colors[i] >> 8) & 0xff;
                bl += colors[i] & 0xff;
            }
            // Each palette entry is the average colour of its box.
            palette[b] = (int) ((r / n) << 16 | (g / n) << 8 | (bl / n));
        }
        return palette;
    }

    private static void sortByChannel(int[] colors, int from, int to, int shift) {
        long[] keyed = new long[to - from];
        for (int i = from; i < to; i++) {
            // The channel value goes in the high 32 bits and the colour in the low 32. Sorting the
            // longs therefore orders by that channel, and the int cast recovers the colour.
            keyed[i - from] = ((long) ((colors[i] >> shift) & 0xff) << 32) | (colors[i] & 0xffffffffL);
        }
        Arrays.sort(keyed);
        for (int i = from; i < to; i++) {
            colors[i] = (int) keyed[i - from];
        }
    }

    private static byte[] mapPixels(int[] argb, int[] palette, int transIndex) {
        byte[] indexed = new byte[argb.length];
        // Caches the index of each distinct colour, so the palette is searched once per colour
        // rather than once per pixel.
        Map<Integer, Integer> cache = new HashMap<>();
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            if ((p >>> 24) < 0x80) {
                indexed[i] = (byte) transIndex;
                continue;
            }
            int rgb = p & 0xffffff;
            Integer index = cache.get(rgb);
            if (index == null) {
                index = nearest(palette, rgb);
                cache.put(rgb, index);
            }
            indexed[i] = (byte) (int) index;
        }
        return indexed;
    }

    /**
     * Uses squared RGB distance. The largest value is 3 * 255^2 = 195075, well within int, and
     * ties keep the lower index.
     */
    private static int nearest(int[] palette, int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = r - ((palette[i] >> 16) & 0xff);
            int dg = g - ((palette[i] >> 8) & 0xff);
            int db = b - (palette[i] & 0xff);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** GIF's variable-length LZW, written in data sub-blocks of up to 255 bytes. */
    private static final class LzwWriter {
        /**
         * Codes are at most 12 bits wide, so the string table holds 4096 codes.
         */
        private static final int MAX_BITS = 12;
        private static final int MAX_MAX_CODE = 1 << MAX_BITS;
        /**
         * Size of the open-addressing table that maps (prefix code, next pixel) pairs to codes.
         */
        private static final int HSIZE = 5003;

        private final byte[] pixels;
        private final int initCodeSize;
        /**
         * A key of -1 marks an empty slot; real keys are never negative.
         */
        private final int[] hashKeys = new int[HSIZE];
        private final int[] hashCodes = new int[HSIZE];
        private final byte[] packet = new byte[256];
        private int packetLen;
        private int accum;
        private int accumBits;
        private int nBits;
        private int maxCode;
        private int initBits;
        private int clearCode;
        private int eofCode;
        private int freeEnt;
        private boolean clearFlag;
        private OutputStream os;

        LzwWriter(byte[] pixels, int colorDepth) {
            this.pixels = pixels;
            this.initCodeSize = colorDepth;
        }

        void encode(OutputStream os) throws IOException {
            this.os = os;
            // The minimum code size byte comes before the data. With depth 8 the clear code is
            // 256, the end code 257 and the first new code 258, and codes start 9 bits wide.
            os.write(initCodeSize);
            initBits = initCodeSize + 1;
            nBits = initBits;
            maxCode = (1 << nBits) - 1;
            clearCode = 1 << initCodeSize;
            eofCode = clearCode + 1;
            freeEnt = clearCode + 2;
            Arrays.fill(hashKeys, -1);
            output(clearCode);
            if (pixels.length > 0) {
                int ent = pixels[0] & 0xff;
                for (int i = 1; i < pixels.length; i++) {
                    int c = pixels[i] & 0xff;
                    // Because ent is below 4096, shifting c left by 12 gives a distinct key for
                    // every (prefix, pixel) pair.
                    int key = (c << MAX_BITS) + ent;
                    int h = (key & 0x7fffffff) % HSIZE;
                    boolean found = false;
                    // Probes linearly until the pair or an empty slot is found. On a miss, h is
                    // left at the empty slot that is filled below.
                    while (hashKeys[h] != -1) {
                        if (hashKeys[h] == key) {
                            ent = hashCodes[h];
                            found = true;
                            break;
                        }
                        h = (h + 1) % HSIZE;
                    }
                    if (found) {
                        continue;
                    }
                    // The string no longer matches, so its prefix code is emitted and a new string
                    // starts with this pixel.
                    output(ent);
                    ent = c;
                    if (freeEnt < MAX_MAX_CODE) {
                        hashKeys[h] = key;
                        hashCodes[h] = freeEnt++;
                    } else {
                        Arrays.fill(hashKeys, -1);
                        freeEnt = clearCode + 2;
                        clearFlag = true;
                        output(clearCode);
                    }
                }
                // Emits the last pending string.
                output(ent);
            }
            output(eofCode);
            os.write(0); // block terminator
        }

        private void output(int code) throws IOException {
            // Codes are packed least significant bit first, and each byte moves out as soon as
            // eight bits are ready.
            accum |= code << accumBits;
            accumBits += nBits;
            while (accumBits >= 8) {
                addByte(accum & 0xff);
                accum >>>= 8;
                accumBits -= 8;
            }
            // After a clear code the width drops back to initBits. Otherwise it grows by one bit
            // once the next free code no longer fits, up to 12 bits.
            if (freeEnt > maxCode || clearFlag) {
                if (clearFlag) {
                    nBits = initBits;
                    maxCode = (1 << nBits) - 1;
                    clearFlag = false;
                } else {
                    nBits++;
                    maxCode = nBits == MAX_BITS ? MAX_MAX_CODE : (1 << nBits) - 1;
                }
            }
            // At the end code, the leftover bits are padded into a final byte and the partial
            // sub-block is written.
            if (code == eofCode) {
                while (accumBits > 0) {
                    addByte(accum & 0xff);
                    accum >>>= 8;
                    accumBits -= 8;
                }
                accumBits = 0;
                flushPacket();
            }
        }

        private void addByte(int b) throws IOException {
            packet[packetLen++] = (byte) b;
            // GIF data sub-blocks hold at most 255 bytes, each preceded by its length.
            if (packetLen >= 255) {
                flushPacket();
            }
        }

        private void flushPacket() throws IOException {
            if (packetLen > 0) {
                os.write(packetLen);
                os.write(packet, 0, packetLen);
                packetLen = 0;
            }
        }
    }
}
