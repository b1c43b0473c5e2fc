/*
 * Re-encodes a GIF file frame by frame into a new GIF in the expression temp folder, letting a
 * subclass alter each frame through transformFrame. convertToGif reads the whole file into memory,
 * and decodeGif parses it and positions the decoder on frame 0. Each decoded frame is then
 * transformed, added to the encoder with its delay, and released before the decoder advances. The
 * rotation field set by subclasses decides whether the output width and height are swapped, and
 * setRepeat only takes effect if it is called before convertToGif.
 */
package com.tencent.qqpinyin.thirdexp.gifrender;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.tencent.qqpinyin.util.gifdecoder.SimpleBitmapProvider;
import com.tencent.qqpinyin.util.gif.GifEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * gif帧转换器
 */

public abstract class GifFrameConverter {
	/**
	 * 旋转的角度 
	 */
	protected int rotation;
	/**
	 * 是否循环
	 */
	private boolean repeat;

	public GifFrameConverter() {}

	public void setRepeat(boolean toRepeat) {
		repeat = toRepeat;
	}

	/**
	 * Returns the new file's absolute path, or "" if reading or decoding fails before the target
	 * file is named; errors are only printed, so a failure after that point still returns the path
	 * of a partly written file.
	 */
	public String convertToGif(Context context, final String gifFile) {
		FileOutputStream boas = null;
		String gifTarget = "";
		GifDecoder decoder = null;
		try {
			byte[] gifByte = FileUtils.readBytes(new FileInputStream(gifFile));
			decoder = decodeGif(gifByte);
			GifEncoder encoder = new GifEncoder();
			File targetFile = new File(BitmapDrawableUtils.getExpTempFolder(context), (System.currentTimeMillis()) + ".gif");
			gifTarget = targetFile.getAbsolutePath();
			boas = new FileOutputStream(targetFile);
			encoder.start(boas);
			encoder.setDispose(0);
			encoder.setPaletteSize(256);

			if (repeat) {
				encoder.setRepeat(0);
			}

			// Quarter turns swap the frame's sides, so a 100×50 GIF rotated by 90 is declared as
			// 50×100.
			if (isQuarterTurn()) {
				encoder.setSize(decoder.getHeight(), decoder.getWidth());
			} else {
				encoder.setSize(decoder.getWidth(), decoder.getHeight());
			}

			int frameCount = decoder.getFrameCount();
			for (int i = 0; i < frameCount; i++) {
				Bitmap bitmap = decoder.getNextFrame();
				if (bitmap != null) {
					Bitmap textBmp = transformFrame(bitmap);
					encoder.addFrame(textBmp);
					encoder.setDelay(decoder.getDelay(decoder.getCurrentFrameIndex()));
					// The decoded frame is freed here only when transformFrame returned a separate
					// bitmap; when it returned the same object, the single recycle below covers
					// it.
					if (textBmp != null && textBmp != bitmap) {
						BitmapDrawableUtils.recycleBitmap(bitmap);
					}
					BitmapDrawableUtils.recycleBitmap(textBmp);
					decoder.advance();
				}
			}
			encoder.finish();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			IoUtils.close(boas);
			if (decoder != null) {
				decoder.clear();
			}
		}
		return gifTarget;
	}

	private boolean isQuarterTurn() {
		// For example, 90 and 270 give true, while 0 and 180 give false.
		return rotation % 180 != 0;
	}

	private GifDecoder decodeGif(byte[] tmpBuffer) {
		GifHeaderParser parser = new GifHeaderParser();
		parser.setData(tmpBuffer);
		GifHeader header = parser.parseHeader();
		GifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
		decoder.setData(header, tmpBuffer);
		// Glide's decoder starts before the first frame; this advance moves it onto frame 0, so
		// the first getNextFrame in convertToGif returns that frame.
		decoder.advance();
		return decoder;
	}

	/**
	 * 转换每一帧
	 */
	protected abstract Bitmap transformFrame(Bitmap bitmap);
}
