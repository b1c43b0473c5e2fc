/*
 * Bridges Java to a native Speex codec library, which the static initializer loads. A lazily
 * created singleton exposes native encode, decode, size and preprocessing calls, plus wrappers
 * that catch exceptions and return 0 or false instead. Getting the instance with a Context calls
 * native open with the speech and multimedia defaults; the no-argument getter builds an instance
 * without calling open. encodeToRaw turns a PCM byte stream into native-order 16-bit samples,
 * encodes them with the speech or multimedia settings, and writes the encoded bytes to a file.
 */
package com.sohu.inputmethod.voice.encode;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class SpeexIMEInterface {
	public static final int HIGH_BAND = 1;
	public static final int LOW_BAND = 0;

	// speech default param
	public static final int DEFAULT_SPEECH_REC_QUALITY = 4;
	public static final int DEFAULT_SPEECH_REC_MODE = LOW_BAND;
	public static final int DEFUALT_SPEECH_CHANNAL = 1;

	// multimedia default param
	public static final int DEFAULT_MULTIMEDIA_QUALITY = 7;
	public static final int DEFAULT_MULTIMEDIA_MODE = HIGH_BAND;
	public static final int DEFUALT_MULTIMEDIA_CHANNAL = 1;

	// band
	public static final int DEFAULT_BAND = HIGH_BAND;

	private static SpeexIMEInterface sInterface;
	private static final String TAG = "Speex";

	private Context mContext;
	private static final boolean DEBUG = false;

	@SuppressWarnings("unused")
	private int mNativeContext;

	private static void LOGD(String msg) {
	}

	public boolean encodeToRaw(ByteArrayOutputStream dst, String dstPath,
			boolean speech) {
		boolean ret = false;
		// The output buffer is given the same byte size as the raw input. Example: 640 PCM bytes
		// give 320 samples and 640 bytes of output room.
		byte[] encoded_path = new byte[dst.toByteArray().length];
		// One sample per two bytes; an odd trailing byte is dropped.
		short[] dst_byte_short = new short[encoded_path.length / 2];
		ShortBuffer short_buffer = ByteBuffer.wrap(dst.toByteArray())
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		short_buffer.get(dst_byte_short);
		int encoded_bytes = 0;
		try {
			if (speech) {
				// The sample count passed in is half the input byte length, which equals the
				// length of dst_byte_short.
				encoded_bytes = encodeSpeech(dst_byte_short, 0, encoded_path,
						encoded_path.length / 2);
			} else {
				encoded_bytes = encodeMultimedia(dst_byte_short, 0,
						encoded_path, encoded_path.length / 2);
			}

		} catch (ArrayIndexOutOfBoundsException ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A zero or negative count, including the 0 left after a caught exception, returns false
		// without touching the file.
		if (encoded_bytes <= 0) {
			ret = false;
			return ret;
		}
		File output_file = new File(dstPath);
		// An existing file is deleted first. If it cannot be deleted, the method returns false.
		if (output_file.exists() && !output_file.delete()) {
			ret = false;
			return ret;
		}

		try {
			output_file.createNewFile();
			BufferedOutputStream fos = new BufferedOutputStream(
					new FileOutputStream(dstPath));
			// Only the encoded_bytes actually produced are written, not the whole buffer.
			fos.write(encoded_path, 0, encoded_bytes);
			fos.flush();
			fos.close();
			ret = true;

		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Every element of src_raw is encoded from offset 0. The result is the native byte count, or 0
	 * if an exception was caught.
	 */
	public int encodeToRaw(short[] src_raw, byte[] encoded, boolean speech) {
		int encoded_bytes = 0;
		try {
			if (speech) {
				encoded_bytes = encodeSpeech(src_raw, 0, encoded,
						src_raw.length);
			} else {
				encoded_bytes = encodeMultimedia(src_raw, 0, encoded,
						src_raw.length);
			}

		} catch (ArrayIndexOutOfBoundsException ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encoded_bytes;

	}

	private static void load() {
		try {
			// Throwable is caught, so a missing library does not fail class initialization; only
			// the native calls themselves would fail later.
			System.loadLibrary("speex_v43");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the sample as a little-endian byte pair at index 2*pos. Example: 0x1234 at pos 0
	 * gives 0x34 then 0x12. It returns false when 2*pos is past the end of the array.
	 */
	public static boolean shortToByte(short src, byte[] byte_array, int pos) {
		if (byte_array.length <= 2 * pos) {
			return false;
		}
		byte_array[2 * pos] = new Integer(src & 0xff).byteValue();
		byte_array[2 * pos + 1] = new Integer((src >> 8) & 0xff).byteValue();
		return true;

	}

	public int getDestSize(boolean speech, int src_size)
	{
		int dstSize = 0;
		try {

			// Speech uses LOW_BAND and anything else HIGH_BAND, matching the
			// DEFAULT_SPEECH_REC_MODE and DEFAULT_MULTIMEDIA_MODE constants.
			int band = SpeexIMEInterface.LOW_BAND;
			if (speech) {
				band = SpeexIMEInterface.LOW_BAND;
			} else {
				band = SpeexIMEInterface.HIGH_BAND;
			}
			dstSize = destSize(band, src_size);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dstSize;
	}

	public int startSpeexdsp(short[] in, short[] out) {
		int ret = 0;
		try {
			ret = dspPreprocess(in, out);
		} catch (ArrayIndexOutOfBoundsException ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int getDspDestSize(int sampleRate, int mSpxFrameSize) {
		int ret = 0;
		try {
			ret = dspDestSize(sampleRate, mSpxFrameSize);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private SpeexIMEInterface() {
	}

	/**
	 * Only this constructor calls open, using the quality and mode defaults declared above.
	 */
	private SpeexIMEInterface(Context context) {
		mContext = context;
		open(DEFAULT_SPEECH_REC_QUALITY, DEFAULT_SPEECH_REC_MODE,
				DEFAULT_MULTIMEDIA_QUALITY, DEFAULT_MULTIMEDIA_MODE);
	}

	static {
		load();
        LOGD("speex opened");
	}

	/**
	 * The first getter called decides whether open ran. A later call with a Context returns the
	 * existing instance without opening it.
	 */
	public static SpeexIMEInterface getInterface(Context context) {
		if (sInterface == null) {
			sInterface = new SpeexIMEInterface(context);

		}
		return sInterface;
	}

	public static SpeexIMEInterface getInterface() {
		if (sInterface == null) {
			sInterface = new SpeexIMEInterface();
		}
		return sInterface;
	}

	public void destroy() {
		// Clearing the singleton before close makes the next getInterface build a fresh instance.
		sInterface = null;
		close();
	}

	/**
	 * Called from Java only by the Context constructor.
	 */
	public native int open(int speech_rec_quality, int speech_rec_mode,
			int multimedia_quality, int multimedia_mode);
	
	public native void dspClose();

	public native int dspOpen(int frameSize);

	public native int destSize(int band, int src_size);

	public native int getEncFrameSizeSpeech();

	public native int getEncFrameSizeMultimedia();

	public native int getDecFrameSizeSpeech();

	public native int getDecFrameSizeMultimedia();

	/****
	 * encode
	 * 
	 * @param input_short_src
	 *            src short array
	 * @param input_offset
	 *            src offset
	 * @param dst_byteArray
	 *            dst array
	 * @param num_samples
	 *            src_size(stream)
	 */
	public native int encodeSpeech(short[] input_short_src, int input_offset,
			byte[] dst_byteArray, int num_samples);

	public native int encodeMultimedia(short[] input_short_src,
			int input_offset, byte[] dst_byteArray, int num_samples);

	/****
	 * decode
	 * 
	 * @param src_byte_array
	 *            src array
	 * @param dst_short
	 *            dst array
	 * @param dstSize
	 *            dst size
	 */

	public native int decodeSpeech(byte[] src_byte_array, short[] dst_short,
			int dstSize);

	public native int decodeMultimedia(byte[] src_byte_array,
			short[] dst_short, int dstSize);

	public native int dspPreprocess(short[] in, short[] out);

	public native int dspDestSize(int sampleRate, int mSpxFrameSize);

	public native void close();
}
