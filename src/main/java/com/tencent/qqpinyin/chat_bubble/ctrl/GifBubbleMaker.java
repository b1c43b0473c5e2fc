/*
 * Renders a chat bubble as an animated GIF with one producer and one consumer on TaskExecutor.
 * load submits createFramesTask, which draws each frame (background, elements, text, drawFrame
 * layer, optional tag) and queues it in pendingFrames. It also submits encodeTask, which feeds the
 * queued frames to the GifEncoder, finishes the file and reports it through sendResult, or calls
 * sendError if encoding never started. The queue's monitor guards it and carries the wait/notify
 * handshake, and generating tells the consumer whether more frames may come. The background setup
 * from onInitialized must set ready before a load can produce frames.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.gif.GifEncoder;
import com.tencent.qqpinyin.util.gif.GifEncoderBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GifBubbleMaker extends BubbleRenderer {

    private static boolean DEBUG_LOG;

    /**
     * createFramesTask renders nothing while this is false, which ends in the error path.
     */
    protected boolean ready = false;

    /**
     * A single item is reused for every result; notifyGifReady overwrites its fields each time.
     */
    private ExpItem messageItem = new ExpItem();

    private static class EncodeFrame {
        public Bitmap bitmap;
        public int duration;
    }

    /**
     * Passes frames from producer to consumer, always accessed under its own monitor. The consumer
     * recycles each bitmap after encoding it, so a queued bitmap belongs to the queue.
     */
    private LinkedList<EncodeFrame> pendingFrames = new LinkedList<EncodeFrame>();

    /**
     * True while the producer may still add frames; the consumer stops once this is false and the
     * queue is empty.
     */
    private volatile boolean generating = false;

    /**
     * Set only after the encoder has opened the output file; it decides between finishing the GIF
     * and reporting failure.
     */
    private volatile boolean encodeStarted = false;

    /**
     * Rejects overlapping jobs: set in load and cleared at the end of encodeTask.
     */
    private boolean busy2 = false;

    /**
     * Built on the first run with that run's size and reused afterwards; setSize resizes it for
     * later bubbles.
     */
    GifEncoder encoder;


    /**
     * The path is fixed, so each run overwrites the previous GIF.
     */
    String outputPath = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Temp/bubble.gif";

    protected Canvas canvas;
    protected Paint paint;

    private BubbleAnimationConfig frameSource;
    private Bitmap[] frameBitmaps;
    private Shader[] shaders;

    private String sourcePath;
    private int[] frameDurations;

    /**
     * Sprite lists for indexed elements, kept across frames so each sprite moves on from where it
     * was.
     */
    protected HashMap<BubbleElement, List<BubbleFrameState>> frameStates = new HashMap<BubbleElement, List<BubbleFrameState>>();

    public GifBubbleMaker(Handler mHandler) {
        super(mHandler);
    }

    @Override
    public synchronized ExpItem load(String source) {
        // The method returns null at once and the result arrives asynchronously. generating is set
        // before the tasks are submitted so that encodeTask, if it runs first, waits rather than
        // finding an empty, finished queue and exiting.
        if (busy2) {
            sendError("气泡制作中...");
            return null;
        }
        busy2 = true;
        this.sourcePath = source;
        generating = true;
        encodeStarted = false;
        TaskExecutor.submit(createFramesTask);
        TaskExecutor.submit(encodeTask);
        return null;
    }


    private Runnable createFramesTask = new Runnable() {
        @Override
        public void run() {
            generating = true;
            if (DEBUG_LOG) {
                Log.d("gif", "run: create bubble frame in bg : " + ready);
            }
            if (ready) {
                decodeScaled(sourcePath);
            }
            // generating is cleared under the lock and notifyAll is called so a consumer waiting
            // on an empty queue wakes up and ends; outside the lock it could miss the wakeup
            // between its check and its wait.
            synchronized (pendingFrames) {
                generating = false;
                pendingFrames.notifyAll();
            }
        }
    };


    private Runnable encodeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (DEBUG_LOG) {
                    Log.d("gif", "run: start encoder gif +++++++++++++");
                }
                // This unlocked check only decides whether to keep looping; the locked block
                // checks again before popping.
                while (generating || !pendingFrames.isEmpty()) {
                    EncodeFrame frame = null;
                    synchronized (pendingFrames) {
                        while (generating && pendingFrames.isEmpty()) {
                            // Waits on the queue monitor until the producer adds a frame or stops,
                            // and calls notifyAll.
                            pendingFrames.wait();
                        }
                        // Reached when the producer has stopped and nothing is left, which ends
                        // the loop.
                        if (pendingFrames.isEmpty()) {
                            break;
                        }
                        frame = pendingFrames.pop();
                    }
                    if (DEBUG_LOG) {
                        Log.d("gif", "run: encode : " + frame.bitmap);
                    }
                    // Each frame carries its own delay from the duration list, replacing the
                    // builder's default of 100.
                    encoder.setDelay(frame.duration);
                    encoder.addFrame(frame.bitmap);
                    // The producer allocates a fresh bitmap for every frame, so this one is not
                    // needed after encoding.
                    frame.bitmap.recycle();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Once encoding has started, the GIF is finished and reported even if the wait was
            // interrupted; a run that never started the encoder reports an error instead.
            if (encodeStarted) {
                encoder.finish();
                notifyGifReady(outputPath);
            } else {
                sendError("气泡制作失败");
            }
            // Cleared on both the success and the failure path, so the next load is accepted.
            busy2 = false;
            if (DEBUG_LOG) {
                Log.d("gif", "run: encode end ------------");
            }
        }
    };


    private void decodeScaled(String text) {
        if (DEBUG_LOG) {
            Log.d("gif", "createBubbleInBackground: start create bm : " + text);
        }

        text = layoutText(text);

        try {
            Bitmap textBitmap = createTextBitmap(text);
            // This frame is only measured for the encoder size and then recycled.
            Bitmap roundRect = createFrame(textBitmap.getWidth(), textBitmap.getHeight());

            int itemCounts = frameSource.getFrameCount();
            // The inherited busy flag adds the tag height to the GIF size and makes each frame
            // pass through attachTag; it is captured in reverse for the loop.
            boolean reverse = busy;
            if (encoder == null) {
                encoder = createEncoder(roundRect.getWidth(), roundRect.getHeight() + (busy ? getTagHeight() : 0), outputPath);
            }

            encoder.setSize(roundRect.getWidth(), roundRect.getHeight() + (busy ? getTagHeight() : 0));
            // Opening the stream can throw FileNotFoundException; encodeStarted then stays false
            // and encodeTask reports failure once the producer stops.
            encoder.start(new FileOutputStream(outputPath));
            encodeStarted = true;
            roundRect.recycle();
            // Example: with 2 frames and duration "80,120", two bitmaps are queued with delays 80
            // and 120.
            for (int i = 0; i < itemCounts; i++) {
                Bitmap bitmap = createFrame(textBitmap.getWidth(), textBitmap.getHeight());
                canvas.setBitmap(bitmap);
                canvas.save();

                // Layer order per frame: background drawable i sized to the bitmap, then the
                // elements, then the text bitmap at the bubble padding, then drawFrame on top.
                Drawable drawable = getDrawableAt(i);
                drawable.setBounds(computeDrawRect(bitmap, drawable));
                drawable.draw(canvas);

                drawElements(canvas, i);

                // The text is rendered again for each frame because with a mask its shader is
                // chosen per frame index.
                textBitmap = renderFrame(text, i);
                canvas.drawBitmap(textBitmap, bubblePadding.left, bubblePadding.top, paint);
                drawFrame(canvas);
                if (reverse) {
                    bitmap = attachTag(new Canvas(), bitmap);
                }
                // Each frame is queued and the consumer is woken at once, so encoding overlaps
                // rendering.
                synchronized (pendingFrames) {
                    if (DEBUG_LOG) {
                        Log.d("gif", "createBubbleInBackground: notify encode.....");
                    }
                    EncodeFrame encodeFrame = new EncodeFrame();
                    encodeFrame.bitmap = bitmap;
                    encodeFrame.duration = getDuration(i);
                    pendingFrames.add(encodeFrame);
                    pendingFrames.notifyAll();
                }
                canvas.restore();
            }
            if (DEBUG_LOG) {
                Log.d("gif", "createBubbleInBackground: bm create complete-------------");
            }
        } catch (FileNotFoundException e) {
            // Failures are only printed; createFramesTask still clears generating afterwards, so
            // the consumer does not wait forever.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String layoutText(String text) {
        return EmojiManager.convertSoftbankChars(text);
    }

    /**
     * An existing file is deleted and missing parent directories are created before the encoder is
     * built on the file; the text parameter holds the file path.
     */
    private GifEncoder createEncoder(int width, int height, String text) throws IOException {
        GifEncoderBuilder gifEncoder = new GifEncoderBuilder();
        File file = new File(text);
        if (file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdirs();
        file.createNewFile();
        GifEncoder ret = gifEncoder.setFile(file).setQuality(200).setDelay(100).setSize(width, height).build();
        ret.setRepeat(0);
        ret.setDispose(0);
        return ret;
    }

    protected Bitmap renderFrame(String text, int i) {
        // shaders is null when there is no mask bitmap, because buildShaders returns early;
        // otherwise i must be below the frame count.
        if (shaders == null) {
            // 颜色字体直接绘制
            return createColoredText(text, getColor());
        } else {
            // 带边颜色的字体，绘制 mask shaders
            return createShadedText(text, shaders[i]);
        }
    }

    /**
     * Elements of class 1 draw one image per frame, elements of class 0 manage moving sprites, and
     * any other class is skipped.
     */
    private void drawElements(Canvas canvas, int i) {
        for (BubbleElement element : getElements()) {
            if ("1".equals(element.getClassName())) {
                drawSingleElement(canvas, element, element.selectFrame(i));
            } else if ("0".equals(element.getClassName())) {
                drawIndexedElement(canvas, i, element);
            }
        }
    }

    private void drawIndexedElement(Canvas canvas, int i, BubbleElement element) {
        BubbleRegion[] imageIndex = element.selectFrames(i);

        int widthScale = canvas.getWidth();
        int heightScale = canvas.getHeight();

        // Repeat-draw elements use the background frame's size, with the origin moved to the
        // top-left corner of the first background drawable.
        if (element.isRepeatDraw()) {
            widthScale = getFrameWidth();
            heightScale = getFrameHeight();
            canvas.save();
            canvas.translate(getDrawableAt(0).getBounds().left, getDrawableAt(0).getBounds().top);
        }

        List<BubbleFrameState> frameList = frameStates.get(element);
        // The first use of an element seeds its list with start_count random sprites; later frames
        // only add what selectFrames returns.
        if (frameList == null) {
            frameList = new ArrayList<>();
            frameStates.put(element, frameList);
            // 初始化一开始就存在的元素，其余元素在后续帧中增加
            if (element.getStartCount() > 0) {
                int startWithN = element.getStartCount();
                BubbleRegion[] startPrototype = element.randomFrames(startWithN);
                addStates(element, startPrototype, frameList);
            }
        }

        // New sprites start at 0,0 and are placed by resolveX and resolveY in the loop below on
        // this same frame.
        addStates(element, imageIndex, frameList);

        Iterator<BubbleFrameState> iter = frameList.iterator();
        while (iter.hasNext()) {
            BubbleFrameState entry = iter.next();

            int x = entry.getX();
            int y = entry.getY();

            // Example: a sprite at (50,40) with offset_y -5 moves to (50,35); once y drops below
            // padding.top, isInBounds fails and the sprite is removed.
            x = element.resolveX(x, widthScale);
            y = element.resolveY(y, heightScale);

            if (!element.isInBounds(x, y, widthScale, heightScale)) {
                iter.remove();
                continue;
            }

            // 计算透明度：当第 N 帧时，alpha 设置为指定值
            int currentAlpha = entry.getAlpha();
            // The alpha is kept in the state, so offsets add up from one frame to the next.
            int alpha = element.resolveAlpha(currentAlpha, i);
            entry.setAlpha(alpha);

            BitmapDrawable drawable = (BitmapDrawable)getDrawable(entry.getFrame());
            drawable.setBounds(x, y, x + drawable.getBitmap().getWidth(), y + drawable.getBitmap().getHeight());
            drawable.setAlpha(alpha);
            drawable.draw(canvas);
            // The new position is stored so the next frame moves on from here.
            entry.setX(x);
            entry.setY(y);
        }

        if (element.isRepeatDraw()) {
            canvas.restore();
        }
    }

    /**
     * Adds one unplaced state per region at 0,0 and full alpha, keeping duplicates.
     */
    protected void addStates(BubbleElement element, BubbleRegion[] bitmaps, List<BubbleFrameState> frameList) {
        for (BubbleRegion bm : bitmaps) {
            BubbleFrameState entry = new BubbleFrameState(0, 0, bm);
            frameList.add(entry);
        }
    }

    protected void drawSingleElement(Canvas canvas, BubbleElement element, BubbleRegion bitmap) {
        int widthScale = canvas.getWidth();
        int heightScale = canvas.getHeight();
        if (element.isRepeatDraw()) {
            widthScale = getFrameWidth();
            heightScale = getFrameHeight();
            canvas.save();
            canvas.translate(getDrawableAt(0).getBounds().left, getDrawableAt(0).getBounds().top);
        }
        // Plain bitmaps are placed at their own size by drawBitmapAt; other drawables are
        // stretched into layoutRect, which takes the fixed dimension from the region's bitmap.
        Drawable drawable = getDrawable(bitmap);
        if (drawable instanceof BitmapDrawable) {
            drawBitmapAt(canvas, element, bitmap, widthScale, heightScale);
        } else {
            drawable.setBounds(element.layoutRect(getRegionBitmap(bitmap), element.getPosition(), widthScale, heightScale));
            drawable.draw(canvas);
        }
        if (element.isRepeatDraw()) {
            canvas.restore();
        }
    }

    /**
     * padRight and padBottom carry the container width and height. A non-negative left or top
     * anchors the bitmap there; a non-negative right or bottom then wins and measures from the far
     * edge, e.g. width 200, right 10 and a 30 px bitmap give left 160 and right 190. When both
     * sides of an axis are negative, the rect stays 0 on that axis.
     */
    private void drawBitmapAt(Canvas canvas, BubbleElement element, BubbleRegion bitmap, int padRight, int padBottom) {
        BitmapDrawable bm = (BitmapDrawable)getDrawable(bitmap);
        int bmWidth = bm.getBitmap().getWidth();
        int bmHeight = bm.getBitmap().getHeight();

        Rect pos = element.getPosition();
        Rect rect = new Rect();
        if (pos.left >= 0) {
            rect.left = pos.left;
            rect.right = pos.left + bmWidth;
        }
        if (pos.top >= 0) {
            rect.top = pos.top;
            rect.bottom = pos.top + bmHeight;
        }
        if (pos.right >= 0) {
            rect.right = padRight - pos.right;
            rect.left = rect.right - bmWidth;
        }
        if (pos.bottom >= 0) {
            rect.bottom = padBottom - pos.bottom;
            rect.top = rect.bottom - bmHeight;
        }

        bm.setBounds(rect);
        bm.draw(canvas);
    }


    private void notifyGifReady(String path) {

        // Marks the GIF at path as the selected result for sendResult.
        messageItem.qqExpId = "-1";
        messageItem.selected = true;
        messageItem.expPicGifUrl = path;
        messageItem.visible = false;

        sendResult(messageItem);

    }

    private int getDuration(int index) {
        // Parsed on first use and cached for the life of the maker, so the duration key is not
        // read again.
        if (frameDurations == null) {
            // 动画帧间隔
            String duration = frameSource.getDuration();
            frameDurations = parseDurations(duration);
        }

        return frameDurations[index];
    }

    /**
     * A comma list gives one delay per frame, a single value applies to every frame, and entries
     * that fail to parse fall back to 100: "80,120" with 2 frames gives {80,120}, and "60" with 3
     * frames gives {60,60,60}.
     */
    private int[] parseDurations(String duration) {
        int frames = frameSource.getFrameCount();
        int[] ret = new int[frames];

        String[] split = null;
        if (duration.contains(",")) {
            split = duration.split(",");
        }

        for (int i = 0; i < frames; i++) {
            String current = split == null ? duration : split[i];
            ret[i] = UiUtils.parseIntOrDefault(current, 100);
        }
        return ret;
    }

    @Override
    public void onInitialized() {
        // Setup runs on TaskExecutor, and ready is set only after initResources returns, so a load
        // before that point ends in the failure path.
        TaskExecutor.submit(new Runnable() {

            @Override
            public void run() {
                initResources();
                ready = true;
                if (DEBUG_LOG) {
                    Log.d("gif", "run: init complete ~~~~~~~~~~~~~~");
                }
            }
        });
    }

    @Override
    public void recycleBitmaps() {
        super.recycleBitmaps();
        // Several entries can be the same shared mask bitmap when there is no moving mask.
        if (frameBitmaps != null) {
            for (int i = 0; i < frameBitmaps.length; i++) {
                recycleBitmap(frameBitmaps[i]);
            }
        }
    }

    private void initResources() {
        canvas = new Canvas();
        // frameSource must be loaded before buildShaders, which reads its frame count.
        frameSource = getGif();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        buildShaders();

    }

    protected int loadElements() {
        return frameSource == null ? 0 : frameSource.getFrameCount();
    }

    private void buildShaders() {
        Bitmap frame = getMaskBitmap();
        if (frame == null) {
            return;
        }

        // One shader and one mask bitmap per frame.
        int start = frameSource.getFrameCount();

        shaders = new Shader[start];
        frameBitmaps = new Bitmap[start];

        Bitmap moveFrame = getMoveMaskBitmap();
        Canvas canvas = new Canvas();
        BitmapShader single = new BitmapShader(frame, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        for (int i = 0; i < start; i++) {
            // Without a moving mask, every frame shares the single mask and shader; with one, each
            // frame gets its own copy with the moving layer drawn at an offset that depends on the
            // frame.
            if (moveFrame == null) {
                frameBitmaps[i] = frame;
                shaders[i] = single;
            } else {
                frameBitmaps[i] = frame.copy(Bitmap.Config.ARGB_8888, true);
                frameBitmaps[i] = rotateFrame(i, canvas, moveFrame, frameBitmaps[i]);
                shaders[i] = new BitmapShader(frameBitmaps[i], Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
        }
    }

    /**
     * Draws moveFrame onto dst, rotated about dst's centre by atan(width / height) in degrees (45
     * for a square mask) and shifted along x by computeOffset, then returns dst.
     */
    private Bitmap rotateFrame(int i, Canvas canvas, Bitmap moveFrame, Bitmap dst) {

        int offsetX = computeOffset(i, dst.getWidth(), dst.getHeight());
        canvas.setBitmap(dst);
        canvas.save();

        float theta = Float.valueOf(dst.getWidth() * 1.0f / dst.getHeight());
        double degress = Math.atan(theta);
        degress = Math.toDegrees(degress);

        canvas.rotate((float)degress, dst.getWidth() / 2, dst.getHeight() / 2);
        canvas.drawBitmap(moveFrame, offsetX, 0.0f, null);
        canvas.restore();

        return dst;
    }

    /**
     * Splits the mask diagonal into frameCount + 1 steps: a 300x400 mask with 4 frames has a
     * diagonal of 500 and a step of 100, so frame 2 gets offset 200.
     */
    private int computeOffset(int i, int width, int height) {
        double length = Math.sqrt(width * width + height * height);
        double step = length / (frameSource.getFrameCount() + 1);
        return (int)(step * i);

    }

    @Override
    public boolean isMultiLine() {
        return true;
    }

}
