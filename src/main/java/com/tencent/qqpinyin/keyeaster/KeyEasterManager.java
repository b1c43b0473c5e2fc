/*
 * Singleton that runs keyword easter eggs. It parses a festival XML on a worker thread, fetches
 * the pictures and sounds each festival lists, and decides whether a committed string should
 * trigger an effect and which picture or sound to show. The parse and online-update tasks report
 * back through the shared handler, and its messages move the flags isXMLParse and isXMLParseReady,
 * which order work between threads. Lookups go through the parser's current festival, so picture
 * and sound paths resolve only while a festival is active. Playback state (count, picInfo,
 * favorCount and the on/off flags) lives here, and resetState returns it to defaults when the date
 * window closes or new data arrives.
 */
package com.tencent.qqpinyin.keyeaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.easter.ImageLoader;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.task.AnalyKeyEasterXMLTask;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.widget.gifview.GifDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <b>KeyEasterManager</b>
 * <ul>
 *  <li>关键词彩蛋的管理类</li>
 * </ul>
 */
public class KeyEasterManager {
	
	private static KeyEasterManager mInstance = null;
	/**
	 * Resolved once at class load from the application context; the path constants below depend on
	 * it, so the application context must exist before this class is first touched.
	 */
	private static Context mContext = QQPYInputMethodApplication.getApplictionContext();
	public static final String keyEasterFilePath = mContext.getString(R.string.sogousdcard_key_easter);
	public static final String preKeyEasterFilePath = QSDCard.getPath()+ mContext.getString(R.string.qqpinyinsdcard_keyeaster);
	/**
	 * Local copy of the easter XML: KeyEasterOnlineTask overwrites it with downloaded data, and
	 * the parse task started in loadDataFromXml reads it.
	 */
	public static final String localXmlPath=keyEasterFilePath+File.separator+"keyList.xml";
	
	KeyEasterXmlFileParser mKeyEasterXmlFileParser = null;
	private ImageLoader mImageLoader = null;
	private SoundLoader mSoundLoader =null;
	/**
	 * Maps committed command strings to the key used inside a festival's easter map; filled by
	 * initKeyMap.
	 */
	private Map keyMap = null;
	
	/**
	 * Picture currently shown, set from outside through setCheckPic; getNextPic falls back to it
	 * when it does not pick a new one.
	 */
	private PicInfo picInfo = null;
	/**
	 * Number of triggers so far, advanced by countAdd; getNextPic uses it to pick the frame, and
	 * resetState zeroes it.
	 */
	private int count = 0;
	private boolean isReleaseSound = false;
	
	SkinComponents mParam = null;
	/**
	 * Names of sounds already present on disk, with no duplicates; filled by loadSourcesFromXml
	 * and cleared when a new download arrives.
	 */
	List mSoundArray = new ArrayList();
	/**
	 * GIF decoders waiting for the delayed one-hand save; a message refers to one by its index
	 * here, so entries must stay in place until checkTime frees them all at once.
	 */
	List mDecoderArray = new ArrayList();
	
	//是否下载完成标志位
	private boolean  isDownloaded = false;
	
	//点赞数量
	private int favorCount = 0;
	
	//是否屏蔽彩蛋
	private boolean isKeyEasterOff = false;
	
	//是否解析完成
	boolean isXMLParse = false;
	
	//XML是否准备解析完
	boolean isXMLParseReady = true;
	
	//是否循环播放
	private boolean  isCycleReplace = false;
	
	//是否声音无效
	private boolean isSoundOff = false;
	
	//XML解析失败
	public static final int PARSE_XML_ERROR = 1;
	//XML解析成功
	public static final int PARSE_XML_SUCCESS = 0;
	//解析GIFDecode
	public static final int GIF_DECODE_SUCCESS = 3;
	
	/**
	 * Field initializers, including handler and the lists, run before this body, so init can
	 * already post to handler and start parsing.
	 */
	private KeyEasterManager(){
		initKeyMap();
		init();
	}
	
	/**
	 * Lazily builds the single instance, whose constructor starts the first XML parse; handler
	 * binds to the looper of whichever thread makes the first call.
	 */
	public static KeyEasterManager getInstance(){
		if(mInstance == null){
			synchronized (KeyEasterManager.class) {
				if (mInstance == null){
					mInstance = new KeyEasterManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Creates each helper only if it is absent, so repeated calls keep the existing loaders, then
	 * asks for data, which either starts a parse or loads resources depending on the parse flags.
	 */
	public void init() {
		if (mKeyEasterXmlFileParser == null) {
			mKeyEasterXmlFileParser = new KeyEasterXmlFileParser();
		}
		
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(ImageLoader.PATHKEYEASTER, 4 * 1024 * 64);//256K
		}
		
		if (mSoundLoader == null){
			//初始化加载声音的类
			mSoundLoader = new SoundLoader(ImageLoader.PATHKEYEASTER);
		}
		loadDataFromXml();
	}
	
	/**
	 * Both commands map to the same key "KS", so either one triggers the same bean; strings
	 * outside this map never trigger.
	 */
	private void initKeyMap(){
		keyMap = new HashMap();
		keyMap.put("\\switch_previous_chinese", "KS");
		keyMap.put("\\method_qwerty_english", "KS");
	}
	
	/**
	 * 检测关键词彩蛋是否命中
	 * @param commitStr
	 * @return true-完全匹配
	 */
	public boolean check(String commitStr) {
		boolean ret = false;
		// A hit needs an exact key in keyMap plus an active, fully downloaded festival as decided
		// by checkTime, which may also reset state.
		if ((mKeyEasterXmlFileParser != null) && (keyMap!= null) && (keyMap.containsKey(commitStr))) {			
			if (checkTime()) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * 检测日期是否生效中
	 */
	public boolean checkTime(){
		boolean time = false;
		if (mKeyEasterXmlFileParser == null) {
			return time;
		}
		
		// Outside the festival window all counters and flags go back to defaults, so the next
		// festival starts fresh.
		time = mKeyEasterXmlFileParser.isBetweenTime();
		if (!time) {
			resetState();
		}
		
		//资源下载完成后，释放GIF解码器
		if (isDownloaded && !mDecoderArray.isEmpty()) {
			// Decoders are freed only once everything is downloaded; clearing the list makes any
			// index still carried by a pending message fall outside the list.
			int size = mDecoderArray.size();
			for (int i=0; i<size; i++){
				((GifDecoder) mDecoderArray.get(i)).free();
			}
			mDecoderArray.clear();
		}
		
		// True only when the date is inside the window and the last resource scan found nothing
		// missing.
		if (time && isDownloaded) {
			return true;
		}
		return false;
	}
	
	/**
	 * 检测节日名称
	 * @return
	 */
	public String checkFestivalName() {
		// Null when the parser has no current festival; picture and sound path lookups then return
		// null.
		KeyEasterFestival item = mKeyEasterXmlFileParser.checkItem();
		if (item != null) {
			return item.getName();
		}
		return null;
	}
	
	/**
	 * 动态检测关键字彩蛋是否生效
	 */
	public void checkKeyEasterIsEffect(){
		// Re-runs loadDataFromXml; while a parse is in flight this does nothing.
		if (mKeyEasterXmlFileParser != null) {	
			loadDataFromXml();
		}
	}

	/**
	 * 判断是否有图片
	 * @param commitStr
	 * @return true-有图片，无bean时为false
	 */
	public boolean existPic(String commitStr) {
		KeyEasterBean bean = getBeanByCommitStr(commitStr);
		if (bean != null) {
			return !bean.isPicEmpty();
		}
		return false;
	}
	
	/**
	 * 判断是否有声音
	 * @return true-有资源
	 */
	public boolean existSound(){
		// Reflects only the sounds found on disk during resource scans since the last download.
		return !mSoundArray.isEmpty();
	}
	
	
	/**
	 * 获取下一张图片
	 * @param bean
	 * @return
	 */
	public PicInfo getNextPic(KeyEasterBean bean) {
		// A new picture is chosen only on the first trigger or when cycling; otherwise the stored
		// picInfo is returned unchanged, which may be null.
		PicInfo picInfo = this.picInfo;
		if ((count == 0) || isCycleReplace) {
			picInfo = null;
			if (!bean.isPicEmpty()){
				List picArray = bean.getPicArray();
				int loop = bean.getLoop();
				int size = picArray.size();
				// A loop of -1 repeats forever; otherwise the list plays loop times and then the
				// after picture. Example: with size 3 and loop 2, counts 0 to 5 give item count %
				// 3, and count 6 gives 6/3+1 = 3 > 2, so getAfter is returned.
				if ((loop == -1) || (count/size + 1 <= loop )) {
					picInfo =  (PicInfo) picArray.get(count % size);
				}else {
					picInfo = bean.getAfter();
				}
			}
			
			if (picInfo == null) {
				picInfo = null;
			}
		}
		return picInfo;
	}
	
	/**
	 * 加一
	 */
	public void countAdd(){
		count++;
	}
	
	/**
	 * 点赞数量加一
	 */
	public void favorAdd(){
		favorCount++;
	}
	
	/**
	 * 初始化SkinComponents
	 * @param param
	 */
	public void init(SkinComponents param){
		mParam = param;
	}
	
	/**
	 * 获取声音路径
	 * @param bean
	 * @return
	 */
	public String getFirstSoundPath(KeyEasterBean bean ) {
		String ret = null;
		if(bean!= null){
			// Takes only the first sound; the bean must have at least one sound name, since get(0)
			// is not guarded.
			String soundName = (String) bean.getSoundArray().get(0);
			
			//检测找到节日名称
			ret = getSoundPath(soundName);
		}
		return ret;
		
	}
	
	public String getSoundPath(String soundName){
		String ret = null;
		// A null or empty name, or no current festival, yields null.
		if (soundName == null || "".equals(soundName)) {
			return ret;
		}
		
		//检测找到节日名称
		String festivalName = checkFestivalName();
		if (festivalName != null) {
			ret = mSoundLoader.getSoundByPath(soundName, festivalName);
		}
		
		return ret;
	}
	
	
	/**
	 * 恢复默认值状态
	 */
	final void resetState() {
		// Clearing isXMLParse makes the next loadDataFromXml parse the XML again instead of
		// reusing the old result; the sound hint setting is also turned back on.
		count = 0;
		favorCount = 0;
		isKeyEasterOff = false;
		isXMLParse = false;
		isXMLParseReady = true;
		isSoundOff = false;
		ConfigSetting.getInstance().setKeyEasterSoundHint(true);
	}
	
	
	
	/**
	 * 获取点赞数量
	 * @return
	 */
	public int getFavorCount(){
		return favorCount;
	}
	
	
	//检测是否有新版本
	public void checkNew(){
		// Runs the update check on a new thread; its result reaches handler, which acts only on
		// LATEST_VERSION and SUCCESS_DOWNLOAD.
		KeyEasterOnlineTask onlineTask = new KeyEasterOnlineTask(mContext, handler);
		Thread t = new Thread(onlineTask);
		t.start();
	}
	
	/**
	 * A missing file clears isDownloaded and starts an asynchronous load whose callback does
	 * nothing, so a later scan decides whether the file arrived.
	 */
	private void downloadPic(String type, String picName, String festivalName) {
		if (picName != null) {
			String fullPath = mImageLoader.getPicUrl(picName, festivalName);
			if (!QFile.exists(fullPath)) {
				isDownloaded= false;
				mImageLoader.loadFileDrawable(picName, festivalName, new ImageLoader.PicImageCallback() {
					
					@Override
					public void imageLoaded(String fullPath) {
					}
				});
			}else {
				//如果是动态图，同时去检查单手模式是否也存在
				if ("dynamic".equals(type)) {
					// A dynamic picture also needs a one-hand variant; if it is absent, the GIF is
					// decoded and a message posted five seconds later carries the target path and
					// the decoder's index so the handler can save its image.
					String handInfo = mImageLoader.getOneHandPicUrl(picName, festivalName);
					if (!QFile.exists(handInfo)) {
						isDownloaded = false;
						//解码动态图，延时生成单手模式图片
						try {
							FileInputStream fis = new FileInputStream(fullPath);
							GifDecoder decode = new GifDecoder(fis, null);
							decode.start();
							mDecoderArray.add(decode);
							Message msg =  Message.obtain();
							msg.what = GIF_DECODE_SUCCESS;
							Bundle mBundle = new Bundle();
							mBundle.putString("path", handInfo);
							// Index of the decoder just added; valid only until checkTime clears
							// the list.
							mBundle.putInt("id", mDecoderArray.size()-1);
							msg.setData(mBundle);
							handler.sendMessageDelayed(msg, 1000*5);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes the bitmap as PNG at quality 100 to the given path; a null bitmap is skipped and I/O
	 * errors are only printed.
	 */
	final void savePicToFile(String handInfo, Bitmap bm) {
		if (bm != null) {
			BufferedOutputStream bos = null;
			File file = null;
			try {
				file = new File(handInfo);
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks every festival and every bean, requesting missing pictures and sounds. isDownloaded
	 * starts true and any missing file turns it false, so it ends true only when every resource
	 * was already on disk.
	 */
	final void loadSourcesFromXml() {
		
		List scanItems = mKeyEasterXmlFileParser.getFestivalList();
		isDownloaded = true;
		int size = scanItems.size();	
		
		//声音总数量
		int totalCount = 0;
		for (int i = 0; i < size; i++) {
				
			KeyEasterFestival item = (KeyEasterFestival) scanItems.get(i);
			if (item != null) {
				Map map = item.getKeyEasters();
				if (map == null) {
					// A festival without a key map ends the whole scan here, so later festivals
					// and the sound setup below are not reached.
					return;
				}
				String festivalName = item.getName();
				
				Set set = map.entrySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					KeyEasterBean bean = (KeyEasterBean) entry.getValue();
					
					//处理图片资源
					List picArray = bean.getPicArray();
					for (Object w : picArray) {
						PicInfo info = (PicInfo) w;
						if (info != null) {
							String url = info.getPicUrl();
							downloadPic(info.getType(), url, festivalName);
						}
					}
					
					//处理后续图片资源
					PicInfo after = bean.getAfter();
					if (after != null) {
						String picName = after.getPicUrl();
						downloadPic(after.getType(),picName, festivalName);
					}
					
					//处理声音资源
					List soundArray = bean.getSoundArray();
					String soundByPath = null;
					for (Object s : soundArray) {
						String soundName = (String) s;
						if (soundName != null) {
							// totalCount counts every sound reference, while mSoundArray holds the
							// distinct names found locally.
							totalCount++;
							soundByPath = mSoundLoader.getSoundByPath(soundName, festivalName);
							if (soundByPath == null) {
								isDownloaded= false;
								mSoundLoader.loadSoundFile(soundName,festivalName);
							} else {
								if (!mSoundArray.contains(soundName)){
									mSoundArray.add(soundName);
								}
							}
						}
					}
						
				}
			}	
		}
		
		//初始化键盘声效及其加载音频资源文件
		if (mKeyEasterXmlFileParser.isBetweenTime() && (!mSoundArray.isEmpty()) && mParam!= null) {
			// The sound pool is set up only inside the date window, with a SkinComponents set, and
			// when the number of stored sound names equals the number of sound references.
			if (mSoundArray.size() == totalCount) {
				//有效期内
				SoundManager.getInstance(mContext).initKeyEasterSound();
			}
			
		}
	}
	
	/**
	 * Three cases: with no parser or a parse already running it does nothing; with no successful
	 * parse yet it starts AnalyKeyEasterXMLTask and marks a parse in flight until handler gets
	 * PARSE_XML_SUCCESS or PARSE_XML_ERROR; after a successful parse it scans resources directly.
	 */
	final void loadDataFromXml() {
		if (mKeyEasterXmlFileParser == null || !isXMLParseReady) {
			return;
		}
		if (!isXMLParse) {
			AnalyKeyEasterXMLTask analyKeyEasterXMLTask = new AnalyKeyEasterXMLTask(mContext, handler,mKeyEasterXmlFileParser, localXmlPath);
			Thread thread = new Thread(analyKeyEasterXMLTask);
			thread.start();
			isXMLParseReady = false;
		}else {
			loadSourcesFromXml();
		}	
	}
	
	
	/**
	 * Runs on the looper of the thread that built the instance, so all flag and list updates
	 * coming from the worker tasks happen there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			GifDecoder decode = null;
			switch (msg.what) {
			case KeyEasterOnlineTask.LATEST_VERSION: //已经最新数据，直接解析当前本地数据数据
				loadDataFromXml();
				break;
				
			case KeyEasterOnlineTask.SUCCESS_DOWNLOAD: //下载成功
				// New data replaces old: sounds, state and cached pictures are dropped and the
				// pool is released before reparsing, which happens because resetState cleared
				// isXMLParse.
				if (mSoundArray != null && !mSoundArray.isEmpty()) {
					mSoundArray.clear();
				}
				
				resetState();
				//清除所有图片资源
				QFile.removeAllFilesFromFolderForHuawei(ImageLoader.PATHKEYEASTER,true);
				if (mParam != null){
					SoundManager.getInstance(mContext).releaseKESoundPool();
				}
				loadDataFromXml();
				break;
				
			case GIF_DECODE_SUCCESS:
				Bundle bundle = msg.getData();
				String url = null;
				int size = -1;
				if (bundle != null) {
					url = bundle.getString("path");
					size = bundle.getInt("id");
				}
				// The index is checked against the list because checkTime may have cleared it
				// during the five-second delay.
				if (mDecoderArray != null && size >=0 && size < mDecoderArray.size()) {
					decode = (GifDecoder) mDecoderArray.get(size);
				}
				
				if (decode != null) {
					Bitmap bm = decode.getImage();
					savePicToFile(url, bm);
				}
				break;
				
			case PARSE_XML_SUCCESS:
				// Marks the XML as parsed and ready, then loads resources from the new result.
				isXMLParse = true;
				isXMLParseReady = true;
				if (mKeyEasterXmlFileParser != null) {
					mKeyEasterXmlFileParser.setXMLParser(true);
				}
				loadSourcesFromXml();
				break;
				
			case PARSE_XML_ERROR:
				// A failed parse leaves isXMLParse false, so the next loadDataFromXml tries again.
				isXMLParse=false;
				isXMLParseReady = true;
				if (mKeyEasterXmlFileParser != null) {
					mKeyEasterXmlFileParser.setXMLParser(false);
				}
				break;
				
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 根据key值获取图片
	 * @param key
	 * @return
	 */
	public KeyEasterBean getBeanByKey(String key) {
		KeyEasterBean bean = null;
		if (key != null) {
			// Copies only the current festival's map; with no active festival the result is null.
			Map keyEasters = new HashMap();
			KeyEasterFestival festival = mKeyEasterXmlFileParser.checkItem();
			if (festival != null ) {
				keyEasters.putAll(festival.getKeyEasters());
			}
			
			if (key != null && (!keyEasters.isEmpty())) {
				bean = (KeyEasterBean) keyEasters.get(key);
			}
		}
		return bean;
	}
	
	/**
	 *根据关键词获取bean
	 * @param commitStr
	 * @return
	 */
	public KeyEasterBean getBeanByCommitStr(String commitStr){
		KeyEasterBean bean = null;
		// Translates the command string through keyMap, then looks the key up in the current
		// festival as getBeanByKey does.
		if (keyMap.containsKey(commitStr)) {
			String key =(String) keyMap.get(commitStr);
			Map keyEasters = new HashMap();
			KeyEasterFestival festival = mKeyEasterXmlFileParser.checkItem();
			if (festival != null ) {
				keyEasters.putAll(festival.getKeyEasters());
			}
			
			if (key != null && (!keyEasters.isEmpty())) {
				bean = (KeyEasterBean) keyEasters.get(key);
			}
		}
		return bean;
	}
	
	/**
	 * 获取关于信息
	 * @return
	 */
	public String getInfo(){
		// Uses the English-layout command, which maps to the same key as the other command.
		KeyEasterBean bean = getBeanByCommitStr("\\method_qwerty_english");
		if (bean != null) {
			return bean.getFestivalInfoUrl();
		}
		return null;
	}
	
	/**
	 * 根据图片名称获取图片路径
	 * @param loadedPicName
	 * @return
	 */
	public String getPicPath(String loadedPicName) {
		String ret = null;

		if (loadedPicName == null || "".equals(loadedPicName)) {// 空对象，返回null
			return ret;
		}
		
		//检测找到节日名称
		String festivalName = checkFestivalName();
		if (festivalName != null) {
		
			// 加载后的路径名称
			ret = mImageLoader.getPicUrl(loadedPicName, festivalName);
		}

		return ret;
	}
	
	/** 
	 * 获取图片Bitmap
	 * @param loadedPicName
	 * @return
	 */
	public Bitmap getPic(String loadedPicName) {

		Bitmap bmp = null;

		if (loadedPicName == null || "".equals(loadedPicName)) {// 空对象，返回null
			return bmp;
		}
		
		try {

			//检测找到节日名称
			String festivalName = checkFestivalName();
			if (festivalName != null) {
			
				// 加载后的路径名称
				String key = mImageLoader.getPicUrl(loadedPicName, festivalName);

				// Decodes only an existing file; any error is printed and null is returned.
				if (QFile.exists(key)) {// 判断是否有这个文件
					bmp = BitmapFactory.decodeStream(new FileInputStream(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}
	
	/**
	 * 获取单手图片
	 * @param loadedPicName
	 * @return
	 */
	public Bitmap getOneHandPic(String loadedPicName) {
		
		Bitmap bmp = null;

		if (loadedPicName == null || "".equals(loadedPicName)) {// 空对象，返回null
			return bmp;
		}
		
		try {
				
			//检测找到节日名称
			String festivalName = checkFestivalName();
			if (festivalName != null) {
			
				// 单手模式图片的路径，文件不存在时返回null
				String key = mImageLoader.getOneHandPicUrl(loadedPicName, festivalName);
				// Same as getPic, but reads the one-hand variant that downloadPic creates for
				// dynamic pictures.
				if (QFile.exists(key)) {// 判断是否有这个文件
					bmp = BitmapFactory.decodeStream(new FileInputStream(key));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}
	
	public void reset() {
		if (mImageLoader!= null) {
			mImageLoader.reset();
		}
		if (mSoundLoader != null) {
			mSoundLoader.reset();
		}
	}
	
	/**
	 * Same steps as reset: both loaders are reset, while the singleton and its flags stay.
	 */
	public void terminate() {
		if (mImageLoader!= null) {
			mImageLoader.reset();
		}
		if (mSoundLoader != null) {
			mSoundLoader.reset();
		}
	}
	

	public PicInfo getCheckPic() {
		return picInfo;
	}

	public void setCheckPic(PicInfo picInfo) {
		this.picInfo = picInfo;
	}

	public boolean getReleaseSound() {
		return isReleaseSound;
	}

	public void setReleaseSound(boolean isReleaseSound) {
		this.isReleaseSound = isReleaseSound;
	}


	public boolean isKeyEasterOff() {
		return isKeyEasterOff;
	}

	public void setKeyEasterOff(){
		// Toggles rather than sets; isSoundOff reports true whenever this is on.
		isKeyEasterOff = !isKeyEasterOff;
	}
	public List getSoundArray(){
		return mSoundArray;
	}

	public boolean isCycleReplace() {
		return isCycleReplace;
	}

	public void setCycleReplace(boolean isCycleReplace) {
		this.isCycleReplace = isCycleReplace;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public SoundLoader getSoundLoader() {
		return mSoundLoader;
	}

	public boolean isSoundOff() {
		if (isKeyEasterOff) {
			return true;
		}
		return isSoundOff;
	}

	public void setSoundOff(boolean isSoundOff) {
		this.isSoundOff = isSoundOff;
	}

	/**
	 * Called from KeyEasterOnlineTask after a successful download to mark the parser's result as
	 * stale.
	 */
	public void setXmlParseValue(boolean value){
		if (mKeyEasterXmlFileParser != null) {
			mKeyEasterXmlFileParser.setXMLParser(value);
		}
	}

}
