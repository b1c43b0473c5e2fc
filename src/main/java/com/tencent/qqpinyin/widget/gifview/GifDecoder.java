/*
 * Reads the whole input into memory in the constructor and parses only the header and global
 * colour table there. run then walks the blocks, LZW-decodes each image and composites it onto a
 * persistent canvas after applying the previous frame's disposal, appending a full-canvas bitmap
 * to a linked list. Reads past the end never throw: read sets STATUS_FORMAT_ERROR and returns 0,
 * and the parsing loops stop on any status other than STATUS_PARSING. The decoding thread shares
 * the frame list with callers of next, reset and free, which all synchronize on the decoder. free
 * may run mid-decode, and addFrame then recycles the late frame.
 */
package com.tencent.qqpinyin.widget.gifview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF (87a/89a) on its own thread into a chain of full-size {@link GifFrame}s. The whole
 * stream is read and the logical screen size ({@link #width}, {@link #height}) is known as soon as
 * the constructor returns; the frames are decoded by {@link #start()}. The {@link GifAction} is told
 * when the first frame is ready (frame index 1) and when all frames are (frame index -1), or that
 * parsing failed.
 */
public class GifDecoder extends Thread {

    /**
     * After run, status is STATUS_FINISH when at least one frame was decoded; otherwise it is an
     * error code.
     */
    public static final int STATUS_PARSING = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;
    public static final int STATUS_FINISH = -1;

    /**
     * Largest LZW code table a GIF allows, since codes grow to at most 12 bits.
     */
    private static final int MAX_STACK_SIZE = 4096;

    public int width;
    public int height;

    /**
     * The whole encoded stream, with pos as the read cursor.
     */
    private byte[] data;
    private int pos;
    /**
     * Volatile because the decoding thread writes status while other threads read it through
     * getStatus and parseOk.
     */
    private volatile int status = STATUS_PARSING;
    private volatile boolean freed;
    /**
     * Whether decodeImageData hit the zero-length terminator; if not, readImage skips the
     * sub-blocks that are left.
     */
    private boolean blockEnd;
    private final GifAction action;

    private boolean gctFlag;
    private int[] gct;
    private int bgIndex;

    /**
     * dispose comes from the graphic control extension for the image being read; lastDispose is
     * the previous image's value, applied before the next one is drawn.
     */
    private int dispose;
    private int lastDispose;
    private boolean transparency;
    private int transIndex;
    private int delay;
    /**
     * Rectangle of the previous image, cleared when its disposal is 2.
     */
    private int lastX, lastY, lastW, lastH;
    /**
     * width * height ARGB canvas carried across frames; savedPixels is the snapshot restored for
     * disposal 3.
     */
    private int[] canvasPixels;
    private int[] savedPixels;

    /**
     * Sub-blocks hold at most 255 bytes, so 256 always fits one.
     */
    private final byte[] block = new byte[256];
    /**
     * LZW tables, allocated on the first image and reused for the rest.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;

    private volatile GifFrame head;
    private GifFrame tail;
    private GifFrame current;
    private volatile int frameCount;

    public GifDecoder(InputStream is, GifAction action) {
        this.action = action;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the stream in 8 KB chunks until end of input.
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
            // Sets width and height before the constructor returns.
            readHeader();
        } catch (IOException e) {
            // run then skips decoding and reports failure.
            status = STATUS_OPEN_ERROR;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void run() {
        // Decodes only when the header parsed without error.
        if (status == STATUS_PARSING) {
            try {
                readContents();
            } catch (RuntimeException e) {
                status = STATUS_FORMAT_ERROR;
            }
            // After free, nothing is reported.
            if (freed) {
                return;
            }
            // A stream cut short after some frames still plays the frames it has.
            status = frameCount > 0 ? STATUS_FINISH : STATUS_FORMAT_ERROR;
        }
        data = null;
        if (action != null) {
            // Frame index -1 signals that decoding has finished.
            action.parseOk(status == STATUS_FINISH, -1);
        }
    }

    public int getStatus() {
        return status;
    }

    public boolean parseOk() {
        return status == STATUS_FINISH;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /** The image of the current frame (the first one until {@link #next()} moves on). */
    public Bitmap getImage() {
        // addFrame sets current to the first frame, and head is the fallback once free or another
        // path leaves it null.
        GifFrame frame = current != null ? current : head;
        return frame != null ? frame.image : null;
    }

    /** Moves to the next decoded frame, back to the first after the last, and returns it. */
    public synchronized GifFrame next() {
        // Wraps to the first frame after the last one, or when nothing is current yet.
        if (current == null || current.nextFrame == null) {
            current = head;
        } else {
            current = current.nextFrame;
        }
        return current;
    }

    public synchronized void reset() {
        current = head;
    }

    /** Stops decoding and recycles every frame. */
    public synchronized void free() {
        // Both flags are set first, so the decoding thread stops reading, because status is no
        // longer PARSING, and addFrame rejects any later frame.
        freed = true;
        status = STATUS_FORMAT_ERROR;
        GifFrame frame = head;
        while (frame != null) {
            if (frame.image != null && !frame.image.isRecycled()) {
                frame.image.recycle();
            }
            frame.image = null;
            frame = frame.nextFrame;
        }
        head = null;
        tail = null;
        current = null;
        frameCount = 0;
        data = null;
    }

    private int read() {
        // Past the end, read returns 0 and flags an error, so callers get a harmless value and
        // their loops stop.
        if (data == null || pos >= data.length) {
            status = STATUS_FORMAT_ERROR;
            return 0;
        }
        return data[pos++] & 0xff;
    }

    private int readShort() {
        // Little-endian: bytes 0x40 0x01 give 320.
        return read() | (read() << 8);
    }

    private int readBlock() {
        // A sub-block is a length byte followed by that many data bytes; reading stops early on
        // error.
        int size = read();
        int n = 0;
        while (n < size && status == STATUS_PARSING) {
            block[n++] = (byte) read();
        }
        return n;
    }

    private void skip() {
        int size;
        // Consumes sub-blocks up to the zero-length terminator.
        do {
            size = readBlock();
        } while (size > 0 && status == STATUS_PARSING);
    }

    private int[] readColorTable(int ncolors) {
        int[] tab = new int[ncolors];
        for (int i = 0; i < ncolors; i++) {
            int r = read();
            int g = read();
            int b = read();
            // Every table colour is fully opaque, so 0 never occurs as a real colour.
            tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return tab;
    }

    private void readHeader() {
        StringBuilder id = new StringBuilder();
        // Reads the 6-byte signature but checks only its GIF prefix, not the version.
        for (int i = 0; i < 6; i++) {
            id.append((char) read());
        }
        if (!id.toString().startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        width = readShort();
        height = readShort();
        int packed = read();
        gctFlag = (packed & 0x80) != 0;
        // The low three bits give the table size as 2 << n: n = 0 gives 2, and n = 7 gives 256.
        int gctSize = 2 << (packed & 7);
        bgIndex = read();
        read(); // pixel aspect ratio
        // The status check avoids reading a table after a truncated header.
        if (gctFlag && status == STATUS_PARSING) {
            gct = readColorTable(gctSize);
        }
        // readShort never returns a negative value, so this rejects a zero width or height.
        if (width <= 0 || height <= 0) {
            status = STATUS_FORMAT_ERROR;
        }
    }

    private void readContents() {
        // Allocated once per decode and starting at 0, which is fully transparent.
        canvasPixels = new int[width * height];
        while (status == STATUS_PARSING) {
            int code = read();
            switch (code) {
                case 0x2C: // image separator
                    readImage();
                    break;
                case 0x21: // extension
                    // 0xF9 is the graphic control extension; any other extension is skipped
                    // sub-block by sub-block.
                    if (read() == 0xF9) {
                        readGraphicControlExt();
                    } else {
                        skip();
                    }
                    break;
                case 0x3B: // trailer
                    return;
                // Stray zero bytes between blocks are tolerated.
                case 0x00:
                    break;
                default:
                    status = STATUS_FORMAT_ERROR;
                    break;
            }
        }
    }

    private void readGraphicControlExt() {
        read(); // block size
        int packed = read();
        // Disposal method from bits 2–4; 0 is stored as 1.
        dispose = (packed & 0x1c) >> 2;
        if (dispose == 0) {
            dispose = 1;
        }
        transparency = (packed & 1) != 0;
        // Delay in hundredths of a second, converted to milliseconds: 5 becomes 50.
        delay = readShort() * 10;
        transIndex = read();
        read(); // block terminator
    }

    private void readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = read();
        boolean lctFlag = (packed & 0x80) != 0;
        boolean interlace = (packed & 0x40) != 0;
        // Same size rule as the global table.
        int lctSize = 2 << (packed & 7);
        int[] act = lctFlag ? readColorTable(lctSize) : gct;
        if (act == null) {
            status = STATUS_FORMAT_ERROR;
        }
        if (status != STATUS_PARSING) {
            return;
        }
        int save = 0;
        // The transparent entry is set to 0 for this image, and setPixels never draws colour 0, so
        // transparent pixels leave the canvas as it was.
        if (transparency && transIndex < act.length) {
            save = act[transIndex];
            act[transIndex] = 0;
        }
        byte[] pixels = decodeImageData(iw * ih);
        // Skipping the leftover sub-blocks puts pos on the next block.
        if (!blockEnd) {
            skip();
        }
        if (status != STATUS_PARSING) {
            return;
        }
        setPixels(pixels, act, ix, iy, iw, ih, interlace);
        // Each frame keeps a full-canvas snapshot, width * height * 4 bytes.
        Bitmap image = Bitmap.createBitmap(canvasPixels, width, height, Bitmap.Config.ARGB_8888);
        if (transparency && transIndex < act.length) {
            act[transIndex] = save;
        }
        // A delay of 0 plays at 100 ms.
        addFrame(new GifFrame(image, delay > 0 ? delay : 100));
        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        // Graphic control values apply to one image only, so the next image without its own
        // extension is opaque, with default delay and no disposal.
        transparency = false;
        dispose = 0;
        delay = 0;
    }

    private synchronized void addFrame(GifFrame frame) {
        // free ran during decoding, so the new bitmap is recycled and dropped.
        if (freed) {
            frame.image.recycle();
            return;
        }
        if (head == null) {
            head = frame;
            current = frame;
        } else {
            tail.nextFrame = frame;
        }
        tail = frame;
        frameCount++;
        // The first-frame callback runs on the decoding thread.
        if (frameCount == 1 && action != null) {
            action.parseOk(true, 1);
        }
    }

    /** Applies the previous frame's disposal, then draws this frame's indices into the canvas. */
    private void setPixels(byte[] pixels, int[] act, int ix, int iy, int iw, int ih, boolean interlace) {
        if (lastDispose == 2) {
            // Disposal 2 clears the previous rectangle to the background colour, or to 0 when this
            // image uses transparency or the background index has no global table entry.
            int bg = (!transparency && gct != null && bgIndex < gct.length) ? gct[bgIndex] : 0;
            for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
                for (int x = lastX; x < Math.min(lastX + lastW, width); x++) {
                    canvasPixels[y * width + x] = bg;
                }
            }
        } else if (lastDispose == 3 && savedPixels != null) {
            System.arraycopy(savedPixels, 0, canvasPixels, 0, canvasPixels.length);
        }
        // Snapshot taken before drawing, so the next image can restore it.
        if (dispose == 3) {
            savedPixels = canvasPixels.clone();
        }
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, then every 2nd from 1. For ih = 10, source rows map to 0, 8, 4, 2, 6, 1,
            // 3, 5, 7, 9.
            if (interlace) {
                if (iline >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        default:
                            iline = 1;
                            inc = 2;
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            int y = line + iy;
            // Rows and columns outside the canvas are clipped.
            if (y >= height) {
                continue;
            }
            int sx = i * iw;
            for (int x = 0; x < iw; x++) {
                int dx = ix + x;
                if (dx >= width) {
                    break;
                }
                int index = pixels[sx + x] & 0xff;
                // Indices beyond the table are ignored, and colour 0 (transparent) leaves the
                // canvas unchanged.
                if (index < act.length) {
                    int c = act[index];
                    if (c != 0) {
                        canvasPixels[y * width + dx] = c;
                    }
                }
            }
        }
    }

    /** LZW-decodes one image's sub-blocks into npix colour indices. */
    private byte[] decodeImageData(int npix) {
        byte[] pixels = new byte[npix];
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
            suffix = new byte[MAX_STACK_SIZE];
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }
        int dataSize = read();
        // With a data size of 8, clear is 256, end-of-information is 257, the first free code is
        // 258, and codes start at 9 bits.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Root codes stand for themselves.
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
        blockEnd = false;
        for (int i = 0; i < npix; ) {
            if (top == 0) {
                // Bits are gathered least significant first, one byte at a time, from the
                // sub-blocks until a full code is available; an empty sub-block ends the data.
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            blockEnd = true;
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                // Takes the low codeSize bits as the next code.
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free entry, or end-of-information, ends the image, and
                // unfilled pixels stay 0.
                if (code > available || code == endOfInformation) {
                    break;
                }
                // Clear resets the code width and the table to the roots.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a root, emitted directly.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table stands for the previous string plus that string's
                // first character.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain and pushes suffixes, so popping the stack yields the
                // string in order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                pixelStack[top++] = (byte) first;
                // Adds an entry for the previous string plus the first character. When available
                // reaches the next power of two, the code width grows by one bit: at codeSize 9,
                // available 512 gives codeSize 10 and mask 1023, stopping at 12 bits.
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            // Emits one pixel per pass by popping the stack; more codes are read only once it is
            // empty.
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        return pixels;
    }
}
