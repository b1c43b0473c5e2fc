package com.evrovan.speech.butterfly;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.utils.SpeechLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Speech recognition engine. The singleton class. Pass in data from two
 * sources: 1. microphone; 2. .wav audio file.
 */
public class Butterfly extends AudioSource {

	private static final String TAG = Butterfly.class.getSimpleName();

	/**
	 * Singleton object
	 */
	private static Butterfly instance = null;

	/**
	 * The decode thread of the last destroyed instance. It destroys the shared native decoder
	 * before it ends, so a new instance waits for it before loading the model.
	 */
	private static volatile Thread retiredDecodeThread;

	/**
	 * Max speech length
	 */
	public static final int maxTimeMillis = 30000;

	/**
	 * After how much silence time, we think the speech is ended
	 * 静音多长时间后我们认为说话结束
	 */
	public static final int vadSilenceMillis = 3000;

	/**
	 * After how much speech time, we think there is speech
	 * 多长语音时间后我们认为是语音
	 */
	public static final int vadSpeechMillis = 1000;

	private final Context context;

	/**
	 * The binary file saving the Model info
	 * 保存模型信息的二进制文件
	 */
	private String modelPath;

	/**
	 * The path for storing wav data.
	 */
	private String wavDir;

	/**
	 * All result data are written here.
	 */
	private String resultFilePath;

	/**
	 * Root directory for debug data on the SD card.
	 */
	private String dataDir;

	private String resultTxtPath;

	private Thread decodeThread;
	private DecodeHandler decodeHandler;
	private ResultHandler resultHandler;

	private DecoderCallback listener;

	/**
	 * The name for current utterance.
	 */
	private String utterance;

	/**
	 * Is the Butterfly initiated or not. If the decoding file does not exist,
	 * the status will be false.
	 */
	private boolean inited;

	/**
	 * If saveWav is true, audio data will be saved to wavDir.
	 */
	private boolean saveWav;

	private long startTime;

	private long decodeTimeMillis;
	private long speechTime;
	private float maxConfidence;

	/**
	 * is testing a single wav file
	 */
	private boolean wavTesting;

	private MicRecorder micSource;
	private WavFileSource wavSource;

	/**
	 * The decoder is running with data fed or not
	 */
	private static boolean decoderStopped;

	/**
	 * Whether the user canceled the current utterance. Results arriving
	 * after a cancel are ignored.
	 */
	private static boolean canceled;

	private boolean speechEnded;
	private boolean errored;
	private static boolean stopped;

	private boolean batchMode;

	private File[] batchFiles;

	private int batchIndex;

	private boolean resultEnabled = true;

	private boolean speechEndEnabled = true;

	private int mode;

	private boolean levelSent = false;

	/**
	 * @param context
	 * 
	 * @param mode
	 *            识别模式
	 */
	private Butterfly(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}


	/**
	 * @param context
	 * @param modelPath 模型资源路径
	 */
	private Butterfly(Context context,String modelPath) {
		this.context = context;
		this.modelPath = modelPath;
	}

	/**
	 * 获取Butterfly 语音识别实例。
	 * 
	 * @param context
	 * @param mode
	 *            识别模式
	 */
	public static synchronized Butterfly getInstance(Context context, int mode) {
		// Once an instance exists, later context, mode or modelPath arguments are ignored until
		// destroy().
		if (instance == null) {
			instance = new Butterfly(context, mode);
		}
		return instance;
	}


	/**
	 * 获取Butterfly 语音实例
	 * @param context
	 * @param modelPath  模型资源路径
	 */
	public static synchronized Butterfly getInstance(Context context,String modelPath){
	    if(instance == null){
	        instance = new Butterfly(context,modelPath);
	    }
	    return instance;
    }


	/**
	 * 销毁Butterfly 语音识别实例
	 */
	public static synchronized void destroy() {
		LogUtil.log("Butterfly # destroyButterfly()");
		DebugLog.log("destroyButterfly  mBF ==== " + instance);
		if (instance != null) {
			if (instance.decodeHandler != null) {
				// 发出“销毁解码器”的消息
				instance.decodeHandler.obtainMessage(7 /* destroy decoder */)
						.sendToTarget();
			}

			if (instance.resultHandler != null) {
				// 发出“销毁音量大小监测”的消息
				instance.resultHandler.obtainMessage(1 /* quit */)
						.sendToTarget();
			}

			if (instance.micSource != null) {
				// 停止录音
				instance.micSource.stop();
			}
		}

		// A running decode thread destroys the native decoder on message 7; otherwise it is
		// destroyed here. The static flags are set even when no instance exists, so they carry over
		// to the next instance.
		boolean decodeThreadRunning = instance != null && instance.decodeHandler != null;
		if (decodeThreadRunning) {
			retiredDecodeThread = instance.decodeThread;
		}
		instance = null;
		// 销毁解码器, 释放内存
		if (!decodeThreadRunning) {
			BFASRJNIInterface.destroyDecoder();
		}
		decoderStopped = true;
		stopped = true;
	}

	/**
	 * SDK 版本
	 */
	public static String getVersion() {
		return "100";
	}

	/**
	 * 设置语音解码 监听器
	 * 
	 * @param listener
	 */
	public void setListener(DecoderCallback listener) {
		this.listener = listener;
	}

	/**
	 * To be used before start()
	 * 初始化语音识别引擎
	 */
	public void init() {
		// Returns before the model is loaded. inited turns true only after the decode thread
		// handles message 0, and until then start reports error 10.
		if (inited) {
			DebugLog.log("Already inited");
			return;
		}

		decodeThread = new Thread(new DecodeThread());
		decodeThread.start();
		new Thread(new ResultThread()).start();

		saveWav = false;

		wavSource = new WavFileSource();
		micSource = new MicRecorder();
		wavSource.setErrorListener(dataSourceListener);
		micSource.setErrorListener(dataSourceListener);
		setSource(micSource);
	}

	/**
	 * Start the decoding process, including the current audio source and the
	 * decode thread.
	 * 开始语音识别功能(将开启音频源并记录时长)
	 */
	public void start() {
		if (!inited) {
			handleError(new SpeechError(10));
			DebugLog.log("Not inited @start() ");
			LogUtil.loge("Butterfly # Not inited @start()");
			return;
		}

		levelSent = false;

		// notify the listener that recognition starts
		decodeHandler.obtainMessage(1).sendToTarget();

		// 记录数据记录的开始时间,计算开始 到 停止录音为止的时间
		startTime = System.currentTimeMillis();
		decodeTimeMillis = -1;

		speechTime = -1;

		// Reset per utterance, so any real confidence value is larger than this starting value.
		maxConfidence = Float.NEGATIVE_INFINITY;
		speechEnded = false;
		errored = false;

		stopped = false;

		// start decoding
		decodeHandler.obtainMessage(2).sendToTarget();

		if (!source.startFeeding()) {
			DebugLog.log("Failed to start dataSource.");
			handleError(new SpeechError(-30002));
		}
	}

	/**
	 * Stop the decoding process 停止解码
	 */
	public void stop() {
		LogUtil.log("Butterfly # stop()");
		if (!inited) {
			DebugLog.log("Not inited @stop() ");
			LogUtil.loge("Butterfly, Not inited @stop()");
			return;
		}

		if (stopped) {
			DebugLog.log("Has already been stopped before this stop");
			LogUtil.loge("Butterfly# Has already been stopped before this stop");
			return;
		}
		// Set before any work is done, so repeated calls from handleError, onSpeechEnd and onData
		// are no-ops until start clears the flag again.
		stopped = true;

		if (resultHandler != null) {
			// Drops pending volume updates so no level arrives after stop.
			resultHandler.removeMessages(0);
		}

		if (decodeHandler != null) {
			// stop decoding
			decodeHandler.obtainMessage(3).sendToTarget();
		}
		source.finish();
	}

	/**
	 * 取消录音，结束语音解码
	 * 
	 */
	public void cancel() {
		LogUtil.log("Butterfly # cancel()");
		if (!inited) {
			DebugLog.log("Not inited @cancel() ");
			return;
		}

		canceled = true;
		if (!stopped) {
			stopped = true;
			resultEnabled = false;
			speechEndEnabled = false;

			// drop pending audio data, then stop decoding
			decodeHandler.removeMessages(4);
			decodeHandler.obtainMessage(3).sendToTarget();
			source.finish();
		}

	}

	/**
	 * 设置最大词长
	 * 
	 * @param maxTimeMillis
	 *            the max milliseconds allowed for current utterance
	 */
	public void setMaxTime(int maxTimeMillis) {
		BFASRJNIInterface.setMaxTimeInMilliSec(maxTimeMillis);
	}

	/**
	 * 设置语音活动检测阈值
	 * 
	 * @param silenceMillis
	 * @param speechMillis
	 */
	public void setVadThreshold(int silenceMillis, int speechMillis) {
		BFASRJNIInterface.setVadThreshold(silenceMillis, speechMillis);
	}

	/**
	 * 设置是否保存 wav文件到指定路径
	 */
	public void setSaveWav(boolean saveWav) {
		this.saveWav = saveWav;
		// Storage is prepared only when enabling. The native WAV directory is set only if every
		// directory and result.txt are available.
		if (this.saveWav && prepareStorage()) {
			BFASRJNIInterface.setWAVDir(wavDir);
		}
	}

	/**
	 * 设置语句，此值将用于wav文件命名
	 * 
	 * @param utterance
	 */
	public void setUtterance(String utterance) {
		this.utterance = utterance;
	}

	/**
	 * 获取解码时间
	 */
	public long getDecodeTimeMillis() {
		return decodeTimeMillis;
	}

	/**
	 * 获取语音时间
	 */
	public long getSpeechTime() {
		return speechTime;
	}

	public boolean isWavTesting() {
		return wavTesting;
	}

	public boolean isBatchMode() {
		return batchMode;
	}

	public int getBatchIndex() {
		return batchIndex;
	}

	public int getBatchFileCount() {
		return batchFiles != null ? batchFiles.length : 0;
	}

	/**
	 * 获取脚本数据路径
	 */
	public String getDataDir() {
		return dataDir;
	}

	/**
	 * 获取记录wav文件的目录路径
	 */
	public String getWavDir() {
		return wavDir;
	}

	/**
	 * 解码wav文件
	 * 
	 * @param wavPath
	 *            the wav file path
	 */
	public void decodeWavFile(String wavPath) {
		if (wavPath == null || wavPath.length() == 0) {
			// invalid wavPath
			DebugLog.log("wavPath is illegal.");
			handleError(new SpeechError(-40001));
			return;
		}

		File audioFile = new File(wavPath);
		// A file of 44 bytes or less holds at most a canonical WAV header and no samples.
		if (!audioFile.exists() || audioFile.length() <= 44) { // 语音文件刚好为头文件
			// invalid temp file
			DebugLog.log("audio file is illegal.");
			handleError(new SpeechError(-40001));
			return;
		}

		wavTesting = true;
		wavSource.setWavPath(wavPath);
		setSource(wavSource);
		// The utterance is the file name without directory or extension: "/sdcard/a/test.wav"
		// gives "test", and "clip" gives "clip".
		int start = wavPath.lastIndexOf('/');
		if (start < 0) {
			start = 0;
		} else {
			start++; // skip the '/'
		}
		int end = wavPath.lastIndexOf('.');
		if (end < start) {
			end = wavPath.length();
		}
		utterance = wavPath.substring(start, end);

		LogUtil.log("Butterfly # testOneWav(String wavPath)-> mUtterance:"
				+ utterance);

		start();
	}

	/**
	 * @param wavPath
	 */
	public void decodeWav(String wavPath) {
		decodeWavFile(wavPath);
	}

	/**
	 * @param dirPath
	 */
	public void decodeDirectory(String dirPath) {
		File dircetor = new File(dirPath);
		if (!dircetor.isDirectory()) {
			DebugLog.log(dirPath + "not a dircetor");
			return;
		}

		batchFiles = dircetor.listFiles();
		// Starts at -1 because advanceBatch increments before decoding, so the first file decoded
		// is index 0.
		batchIndex = -1;
		batchMode = true;

		// 创建日志文件
		resultTxtPath = dircetor.getParent() + "/" + dircetor.getName() + "."
				+ new SimpleDateFormat("yyyyMMddkkmmss", Locale.US)
						.format(new Date()) + ".txt";
		File resultTxt = new File(resultTxtPath);
		if (resultTxt.exists()) {
			resultTxt.delete();
		}
		try {
			resultTxt.createNewFile();
		} catch (IOException e) {
			DebugLog.log("Failed to create file: " + resultTxtPath);
			resultFilePath = null;
			e.printStackTrace();
			return;
		}
		advanceBatch(); // 进入第一个文件
	}

	private void handleError(SpeechError e) {
		speechTime = 0;
		errored = true;
		// The error message is queued before stop's stop message, so listeners get onError before
		// the decoder stops.
		if (decodeHandler != null) {
			decodeHandler.obtainMessage(-1 /* error */, e)
					.sendToTarget();
		} else if (listener != null) {
			listener.onError(e);
		}
		stop();
		writeResult("ERROR: " + e.toString() + "\n");

		// A -20001 or -40001 failure still advances a batch, so one bad file does not stall the
		// rest of the directory.
		if (e.getCode() == -20001 || e.getCode() == -40001) {
			advanceBatch();
		}
	}

	/**
	 * 准备缓存空间
	 */
	private boolean prepareStorage() {
		String SDState = Environment.getExternalStorageState();
		if (!SDState.equals(Environment.MEDIA_MOUNTED)) {
			DebugLog.log("Can not access SD card.");
			return false;
		}

		if (SDState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			DebugLog.log("Can not write to SD card.");
			return false;
		}

		dataDir = Environment.getExternalStorageDirectory() + "/SogouSpeech/Butterfly/";
		File dir = new File(dataDir);
		// A plain file already in the directory's place is deleted and replaced by a directory.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				DebugLog.log("Failed to mkdirs" + dataDir);
				dataDir = null;
				return false;
			}
		} else if (!dir.isDirectory()) {
			DebugLog.log("debug dir[" + dataDir
					+ "] exists but not is directory, delete");
			dir.delete();
			if (!dir.mkdirs()) {
				DebugLog.log("Failed to mkdirs" + dataDir);
				dataDir = null;
				return false;
			}
		}

		wavDir = dataDir + "wavs/";
		File wavDirF = new File(wavDir);
		if (!wavDirF.exists()) {
			if (!wavDirF.mkdirs()) {
				DebugLog.log("Failed to mkdirs" + dataDir);
				wavDir = null;
				return false;
			}
		} else if (!wavDirF.isDirectory()) {
			DebugLog.log("debug WAV dir[" + wavDir
					+ "] exists but not a directory, delete");
			wavDirF.delete();
			if (!wavDirF.mkdirs()) {
				DebugLog.log("Failed to mkdirs" + wavDir);
				wavDir = null;
				return false;
			}
		}

		// Returns true only when dataDir, wavDir and result.txt all exist.
		resultFilePath = dataDir + "result.txt";
		File file = new File(resultFilePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				DebugLog.log("Failed to create file: " + resultFilePath);
				resultFilePath = null;
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	private void advanceBatch() {
		if (!batchMode) {
			return; // if it's not processing batch, do nothing
		}

		// Ends once the last index has been used. With 3 files, index 2 gives 2 <= 2 and the batch
		// ends. An empty directory gives -1 <= -1 and ends at once.
		if (batchFiles.length - 1 <= batchIndex) {
			// end of batch
			decodeHandler.obtainMessage(6).sendToTarget();
			return;
		}

		batchIndex++;
		// decode next batch file
		decodeHandler.obtainMessage(5).sendToTarget();
	}

	private void writeResult(String msg) {}

	private final ErrorListener dataSourceListener = new ErrorListener() {
		@Override
		public void onError(SpeechError e) {
			handleError(e);
		}
	};

	private static class DecodeHandler extends Handler {
		WeakReference<Butterfly> ref;

		DecodeHandler(Looper looper, Butterfly decoder) {
			super(looper);
			this.ref = new WeakReference<Butterfly>(decoder);
		}

		@Override
		public void handleMessage(Message msg) {
			Butterfly decoder = ref.get();
			super.handleMessage(msg);
			decoder.handleDecoderMessage(msg);
		}
	}

	private class DecodeThread implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			synchronized (Butterfly.class) {
				// destroy() ran before this thread was up and found no handler to stop it.
				if (instance != Butterfly.this) return;
				decodeHandler = new DecodeHandler(Looper.myLooper(), Butterfly.this);
			}
			// load the model on this thread
			decodeHandler.obtainMessage(0).sendToTarget();
			Looper.loop();
		}
	}

	private void handleDecoderMessage(Message msg) {
		SpeechLog.debugWithTag(TAG, "handleDecoderMessage " + msg);
		switch (msg.what) {
		case 0: // init decoder
			Thread retired = retiredDecodeThread;
			if (retired != null) {
				try {
					retired.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if (!loadModel()) {
				DebugLog.log("Failed to initButterfly.");
				handleError(new SpeechError(-20001));
			} else {
				inited = true;
				decoderStopped = true;
				if (listener != null) {
					listener.onInitComplete(); // init completes
				}
			}
			break;
		case 1: // recognition started
			if (listener != null) {
				listener.onRecognitionStart();
			}
			break;
		case 2: // start decode
			startDecoder();
			break;
		case 3: // stop decode
			LogUtil.log("receive BFDecoderMessage.BFDECODER_MSG_STOP_DECODE");
			stopDecoder();
			break;
		case 4: // data available
			feedData(msg);
			break;
		case 5: // decode next batch file
			decodeCurrentBatchFile();
			break;
		case 6: // end batch
			endBatch();
			break;
		case -1: // error
			if (listener != null) {
				listener.onError((SpeechError) msg.obj);
			}
			break;
		case 7: // destroy decoder
			BFASRJNIInterface.destroyDecoder();
			// Quits the decode looper; messages still queued behind this one are never handled.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	private boolean loadModel() {
		SpeechLog.error(TAG, "---- initButterfly start");
		LogUtil.log("Butterfly# initButterfly()");
		BFASRJNIInterface.setMaxTimeInMilliSec(maxTimeMillis);

		FileInputStream modelIS = null;
		try {
			if (modelPath == null) {
				SpeechLog.error(TAG, "--> initButterfly speech model path is null");
				return false;
			}
			File model = new File(modelPath);
			// The stream is closed in finally right after initDecoder returns, whether or not that
			// call succeeded.
			modelIS = new FileInputStream(model);
			if (BFASRJNIInterface.initDecoder(modelIS.getFD(), 0L) < 0) {
				SpeechLog.error(TAG, "--> initButterfly Failed to loadModel");
				return false;
			}
		} catch (FileNotFoundException e) {
			SpeechLog.error(TAG, "--> initButterfly speech model file NOT exist!!! " + e.toString());
			return false;
		} catch (IOException ioe) {
			SpeechLog.error(TAG, "--> initButterfly speech model loading IOException!!! " + ioe.toString());
			return false;
		} finally {
			SpeechLog.error(TAG, "--> initButterfly finally　close file input stream!!!");
			if (modelIS != null) {
				try {
					modelIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		BFASRJNIInterface.setCallbackObject(this);
		// The native side calls back by method name, so onSpeechEnd and onResult must keep these
		// exact names and signatures.
		BFASRJNIInterface.setCallbackMethodOnSpeechEnd("onSpeechEnd");
		BFASRJNIInterface.setCallbackMethodOnResult("onResult");
		BFASRJNIInterface.setVadEnabled(true);
		BFASRJNIInterface.setAutoStopEnabled(true);
		BFASRJNIInterface.setVadThreshold(vadSilenceMillis, vadSpeechMillis);

		SpeechLog.debugWithTag(TAG, "++++ initButterfly load model success!");
		return true;
	}

	private void startDecoder() {
		LogUtil.log("Butterfly # startDecode()");
		if (!decoderStopped) {
			SpeechLog.error(TAG, "startDecode decoder has been started");
			LogUtil.loge("Butterfly # startDecode decoder has been started");
			return;
		}

		long currentTime = System.currentTimeMillis();
		if (utterance == null) {
			utterance = String.valueOf(currentTime);
		}

		if (BFASRJNIInterface.startDecode() < 0) { 
			SpeechLog.error(TAG, "Failed to bfjStartDecode.");
			handleError(new SpeechError(-10002));
			LogUtil.loge("Butterfly # BFASRJNIInterface.startDecode() < 0");
		}

		if (batchMode) {
			writeResult(utterance + ".wav" + "\t");
		} else {
			SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddkkmmss",
					Locale.US);
			writeResult(formater.format(new Date()) + "\t" + utterance + "\t");
		}
		// Used for one utterance only. The next start falls back to the current time in
		// milliseconds unless setUtterance is called again.
		utterance = null;

		decoderStopped = false;
		canceled = false;
		resultEnabled = true;
	}

	/**
	 * 结束语音解码
	 */
	private void stopDecoder() {
		LogUtil.log("Butterfly # stopDecode()");
		if (decoderStopped) {
			DebugLog.log("decoder has been stopped");
			LogUtil.loge("Butterfly # decoder has been stopped in stopDecode()");
			return;
		}
		// Set before the native call, so a second stop message returns early even if stopDecode
		// fails.
		decoderStopped = true;

		if (BFASRJNIInterface.stopDecode() < 0) {
			DebugLog.log("Failed to BFASRJNIInterface.stopDecode.");
			LogUtil.loge("Butterfly # BFASRJNIInterface.stopDecode() < 0");
			handleError(new SpeechError(-20001));
		}

		finishWavTest();
	}

	/**
	 * 
	 * @param msg
	 */
	private void feedData(Message msg) {
		// Both flags are cleared only in start, so data queued after speech end or an error is
		// dropped until the next start.
		if (speechEnded) { // if speech has ended, skip filling data
			return;
		}

		if (errored) { // if we are in errored status, need to skip filling data
			return;
		}

		// android中Short为2 个字节 2*8=16 即为16位
		int flag = BFASRJNIInterface.setData((short[]) msg.obj, msg.arg1, msg.arg2 != 0);
		
    if(flag < 0){
      LogUtil.loge("error in BFASRJNIInterface.setData, isLast:" + (msg.arg2 == 0 ? false : true));
      DebugLog.log("Failed to bfjSetData.");
      handleError(new SpeechError(-20001));
    }
	}

	private void finishWavTest() {
		if (wavTesting) {
			setSource(micSource);
			// Switching back to the microphone re-applies saveWav, which recreates the storage
			// directories and resets the native WAV directory.
			setSaveWav(saveWav);
			wavTesting = false;
		}
	}
	private void decodeCurrentBatchFile() {
		if (!batchMode) {
			return; // skip if not in batch mode
		}
		decodeWavFile(batchFiles[batchIndex].getPath());
	}

	private void endBatch() {
		if (!batchMode) {
			return; // skip if not in batch mode
		}
		if (listener != null) { // notify DecoderCallback that the batch
								// is complete
			listener.onBatchComplete();
		}
		batchMode = false;
	}

	private static class ResultHandler extends Handler {
		WeakReference<Butterfly> ref;

		ResultHandler(Looper looper, Butterfly decoder) {
			super(looper);
			this.ref = new WeakReference<Butterfly>(decoder);
		}

		@Override
		public void handleMessage(Message msg) {
			Butterfly decoder = ref.get();
			super.handleMessage(msg);
			decoder.handleLevelMessage(msg);
		}
	}

	private class ResultThread implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			synchronized (Butterfly.class) {
				// destroy() ran before this thread was up and found no handler to stop it.
				if (instance != Butterfly.this) return;
				resultHandler = new ResultHandler(Looper.myLooper(), Butterfly.this);
			}
			Looper.loop();
		}
	}

	private void handleLevelMessage(Message msg) {
		switch (msg.what) {
		case 0: // send sound level
			if (listener != null) {
				short[] data = (short[]) msg.obj;
				levelSent = true;
				float db = computeVolumeDb(data, msg.arg1);
				listener.onVolume(db);
			}
			break;
		case 1: // quit
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * 计算音量大小,单位 db
	 * 
	 * @param data
	 * @param count
	 * @return
	 */
	private float computeVolumeDb(short[] data, int count) {
		if (data == null || data.length == 0) {
			return 0;
		}

		double acc = 0;
		for (short datum : data) {
			acc += Math.abs((double) datum);
		}
		// Mean absolute amplitude over the whole array. A mean of 1000 gives 20 * log10(1000) = 60
		// dB. All-zero data is clamped to a mean of 1, which gives 0 dB.
		double mean = acc / data.length;
		if (mean <= 0) {
			mean = 1;
		}
		double db = 20 * Math.log10(mean);
		return (float) db;
	}

	/**
	 * Called from native code when the VAD detects the end of speech.
	 */
	public void onSpeechEnd(int speechTime) {
		LogUtil.log("onSpeechEnd:" + speechTime);
		DebugLog.log("speechTime: " + speechTime);
		this.speechTime = speechTime;
		speechEnded = true;
		if (listener != null && speechEndEnabled) {
			listener.onSpeechEnd(speechTime);
		}

		if (!speechEndEnabled) {
			speechEndEnabled = true;
		}

		stop();
	}

	/**
	 * Called from native code when a (partial or final) result is available.
	 */
	public void onResult(String result, float confidence, int isLast) {
		LogUtil.log("result: " + result + ", confidence: " + confidence
				+ ", islast: " + isLast);
		// Only the value 1 marks the final result; any other value is treated as partial.
		boolean endOfSpeech = isLast == 1;
		DebugLog.log("result: " + result + "islast: " + endOfSpeech);
		if (endOfSpeech) {
			// Measured from start even when the result is ignored below.
			decodeTimeMillis = System.currentTimeMillis() - startTime;
		}

		// canceled is cleared only when the next decode starts.
		if (errored || canceled) { // if already in errored status, don't
									// handle this result
			return;
		}

		if (TextUtils.isEmpty(result)) {
			if (endOfSpeech) {
				// An empty final result is reported as error 7. Empty partial results are only
				// skipped.
				handleError(new SpeechError(7));
			}
			LogUtil.loge("result is empty, skip ");
			return;
		}

		if (listener != null && resultEnabled) {
			listener.onResult(result, endOfSpeech);
		}

		writeResult(result);

		if (!resultEnabled) {
			resultEnabled = true;
		}

		// After the final result, the batch moves on to the next file.
		if (endOfSpeech) {
			writeResult("\t" + speechTime + "\t"
					+ decodeTimeMillis + "\n");
			advanceBatch();
		}
	}

	@Override
	protected void pushData(short[] data, int count, boolean isLast) {
		if (speechEnded) {
			return;
		}
		if (errored) {
			return;
		}

		if (decodeHandler != null) {
			// arg1 holds the sample count; arg2 is 1 for the last chunk. The same array is also
			// posted to the result thread for the volume level.
			decodeHandler.obtainMessage(4 /* data available */, count, isLast ? 1 : 0, data).sendToTarget();
		}
		if (resultHandler != null) {
			resultHandler.obtainMessage(0, count, -1, data).sendToTarget();
		}
		// stop runs after the final chunk has been queued, so its stop message sits behind that
		// chunk on the decode queue.
		if (isLast) {
			stop();
		}
	}

	/**
	 *  @param data 数据
	 * @param length 数据长度
	 */
	public void submitAudio(short[] data, int length) {
		// Posts one chunk flagged as last (arg2 = 1) and then a stop, in that order on the decode
		// queue. decodeHandler exists only after init(), so this must not run earlier.
		decodeHandler.obtainMessage(4 /* data available */, length, 1, data).sendToTarget();
		decodeHandler.obtainMessage(3 /* stop decode */).sendToTarget();
	}
}
