/*
 * Loads emoticon categories from a bundled asset XML and one recommended category from a locally
 * saved XML, then builds matching bottom tab views and YanTab objects from them. The constructor
 * sets the shared context, user and icon typeface before init runs both loads. getRecommendYanData
 * refreshes the recommended category on a background thread: it replaces the in-memory category,
 * writes the raw XML back to disk and broadcasts a change. Tab order is the same in both builders:
 * recents first, recommend second only when it has items, then the asset categories in file order.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.RecYanData;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.YanCate;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class YanManager {
	/**
	 * Path relative to the assets root; loadData opens it through AssetManager.
	 */
	private final String YAN_REC = "expression/yan.xml";// 原始数据文件路径
	/**
	 * Suffix used by both loadRcommendData and saveRecommendXML, so reads and writes resolve the
	 * same file while the SD card state stays the same.
	 */
	private final String YAN_RECOMMEND_FILE = "/Exp/online/recommend.xml";
	private IQSParam mIQSParam;
	public YanManager(IQSParam iqsParam) {
		mIQSParam = iqsParam;
		mContext = QQPYInputMethodApplication.getApplictionContext();
		// Tries the shared font pool first; the null check below falls back to loading the font
		// straight from assets.
		mTypeface = mIQSParam.getPoolMgr().getFontPool().getTypeface("fonts/QSIcon.ttf");
		mCurrentUser = ConfigSetting.getInstance().getUser();
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/QSIcon.ttf");
		}

		// Runs last because loadData and loadRcommendData read mContext, which is set just above.
		init();
	}

	/**
	 * Built lazily by initTabBottomViews and dropped by clearCache.
	 */
	private List	mBottomTabVwLists = null;

	private List mDataLists = null;// 全部数据
	private List mYanTabLists = null;// 全部tab
	/**
	 * Null until a saved or fetched recommendation parses to at least one category; the network
	 * thread also assigns it.
	 */
	YanCate mRecommendYanCata = null;
	/**
	 * Static, so each new instance's constructor overwrites it for all instances.
	 */
	static User mCurrentUser = null;
	static Context mContext = null;
	protected Typeface mTypeface;

	/**
	 * 获取Yan数据
	 */
	private void loadData() {
		if (mDataLists == null) {
			mDataLists = new ArrayList();
		}

		AssetManager am;
		try {
			am = mContext.getResources().getAssets();
			InputStream inputStream = am.open(YAN_REC);
			// paraseXml returns a new list, empty rather than null when parsing fails, so this
			// replaces the list created above.
			mDataLists = paraseXml(inputStream, null, true);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void loadRcommendData() {
		String fileName = "";
		// The SD card location wins only when the card exists and has enough space; otherwise the
		// app config path is used.
		if (QSDCard.exist() && QSDCard.hasEnoughSpace()) {
			fileName = QSDCard.getPath() + mContext.getString(R.string.default_floder) + YAN_RECOMMEND_FILE;
		} else {
			fileName = mContext.getString(R.string.config_path) + YAN_RECOMMEND_FILE;
		}
		// With no saved file, mRecommendYanCata keeps its current value.
		if (!QFile.exists(fileName)) {
			return;
		}

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			return;
		}

		// Only the first SubCate in the saved file is used as the recommended category.
		List list = paraseXml(inputStream, null, true);
		if (list != null) {
			if (list.size() > 0) {
				mRecommendYanCata = (YanCate) list.get(0);
			}

		}

	}

	/**
	 * Returns true only after the whole string is written; on any exception the partly written
	 * file is deleted and false is returned.
	 */
	final boolean saveRecommendXML(String xmlDataStr) {
		String fileName = "";
		try {
			if (QSDCard.exist() && QSDCard.hasEnoughSpace()) {
				fileName = QSDCard.getPath() + mContext.getString(R.string.default_floder) + YAN_RECOMMEND_FILE;
			} else {
				fileName = mContext.getString(R.string.config_path) + YAN_RECOMMEND_FILE;
			}

			// Removes the old copy first, so every save starts from an empty file.
			if (QFile.exists(fileName)) {
				QFile.delete(fileName);
			}

			File file = new File(fileName);

			if (!(file.exists())) {
				File dir = file.getParentFile();
				if (dir != null && !(dir.exists())) {
					dir.mkdirs();
				}

				file.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(file);

			out.write(xmlDataStr.getBytes());
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			QFile.delete(fileName);
			return false;
		}

		return true;

	}

	/**
	 * After this, the next initTabBottomViews and initTabLists calls rebuild their lists from the
	 * current data.
	 */
	public void clearCache() {
		mYanTabLists = null;
		mBottomTabVwLists = null;
	}

	public List getExpBasicTab() {
		return mYanTabLists;
	}

	// 获取xml 更新数据
	public void getRecommendYanData() {



		// Runs off the calling thread, so callers learn of new data only through the broadcast
		// below.
		new Thread(new Runnable() {

			@Override
			public void run() {
				RecYanData data = ConfigApiClient.getInstance().fetchEmoticonIndex(mContext, mCurrentUser,
						ConfigSetting.getInstance().getRecommendYanUpdateTime());

				// A response is accepted only with status "0" and a non-empty body; the version is
				// stored even if the body then parses to no categories.
				if (null != data && !TextUtils.isEmpty(data.getData()) && "0".equals(data.getStatus())) {
					ConfigSetting.getInstance().setRecommendYanUpdateTime(data.getVer());
					List list = paraseXml(null, data.getData(), false);
					if (list != null) {
						if (list.size() > 0) {
							ConfigSetting.getInstance().setYanRecommandUpdate(true);
							mRecommendYanCata = (YanCate) list.get(0);
							// The raw server XML is saved unchanged, so loadRcommendData can parse
							// it again on the next start.
							saveRecommendXML(data.getData());
							Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
							mContext.sendBroadcast(intent);
						}

					}

					// Runs for every accepted response, whether or not a category was found.
					ConfigSetting.getInstance().commit(16);
				}
			}
		}).start();

	}

	public List getmDataLists() {
		return mDataLists;
	}

	protected void init() {
		// Empty here, so the first initTabLists call fills it.
		mYanTabLists = new ArrayList();
		loadData();
		loadRcommendData();
	}

	/**
	 * 初始化底部分类视图列表(前面是最近、推荐等非规则性的分类,然后才是yan规则性的分类)
	 * 
	 * @return
	 */
	public List initTabBottomViews() {

		if (this.mBottomTabVwLists == null) {
			this.mBottomTabVwLists = new ArrayList();

			// The smaller of the two factors keeps buttons square: factors 0.8 and 1.2 give scale
			// 0.8, so 55 × 0.8 = 44 px.
			float scaleX = QSInputMgr.mAbsFactorX;
			float scaleY = QSInputMgr.mAbsFactorY;

			float scale = Math.min(scaleX, scaleY);
			FontButton recently = new FontButton(mContext, "EE42", "EE41", "最近", mTypeface,
					0);

			if (ToolboardConst.isNightSkin()) {
				recently.setTextColor(mContext.getResources().getColorStateList(R.color.qs_tool_bar_night_color));
			} else
				recently.setTextColor(mContext.getResources().getColorStateList(R.color.qs_tool_bar_normal_color));

			recently.updateHeight((int) (55.0F * scale));// 设置大小
			recently.setWidth((int) (55.0F * scale));
			recently.setWidth((int) (55.0F * scale));
			// The tag is the tab index; recents is always 0.
			recently.setTag(0);

			if (mBottomTabVwLists != null) {
				mBottomTabVwLists.add(recently);

			}

			int extraSize = 1;// 规则性分类之前的tab个数("最近",有推荐时再加"推荐")
			// Uses the same condition as initTabLists, so view tags line up with YanTab indices
			// while mRecommendYanCata is unchanged.
			if (null != mRecommendYanCata) {
				if (mRecommendYanCata.getItemLists().size() > 0) {
					FontButton recommend = new FontButton(mContext, "EE48", "EE49", "推荐", mTypeface,
							0);
					if (ToolboardConst.isNightSkin()) {
						recommend.setTextColor(mContext.getResources().getColorStateList(R.color.qs_tool_bar_night_color));
					} else
						recommend.setTextColor(mContext.getResources().getColorStateList(R.color.qs_tool_bar_normal_color));

					recommend.updateHeight((int) (55.0F * scale));// 设置大小
					recommend.setWidth((int) (55.0F * scale));
					recommend.setWidth((int) (55.0F * scale));
					recommend.setTag(1);

					extraSize++;

					if (mBottomTabVwLists != null) {
						mBottomTabVwLists.add(recommend);

					}
				}

			}

			// Retries the asset load if the constructor's load left no categories.
			if (mDataLists == null || mDataLists.size() == 0) {
				loadData();
			}

			int size = mDataLists != null ? mDataLists.size() : 0;
			for (int i = 0; i < size; i++) {
				YanCate data = (YanCate) mDataLists.get(i);
				String YanName = data.getName();
				TextView bt = new TextView(mContext);
				bt.setText(YanName);
				// Text is half the button size after integer truncation: scale 0.8 gives 44 / 2 =
				// 22 px.
				bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (55.0F * scale) / 2);
				bt.setGravity(Gravity.CENTER);
				bt.setClickable(true);
				// Category tags continue after the extra tabs: with a recommend tab the first
				// category gets tag 2, without it tag 1.
				bt.setTag(i + extraSize);

				if (ToolboardConst.isNightSkin()) {
					bt.setTextColor(0xffbbc3d0);
				} else
					bt.setTextColor(0xff000000);

				if (mBottomTabVwLists != null) {
					mBottomTabVwLists.add(bt);

				}
			}
		}

		return this.mBottomTabVwLists;
	}

	public void initTabLists() {
		// Rebuilds only when null or empty; init leaves the list empty so the first call fills it.
		if (mYanTabLists == null || mYanTabLists.isEmpty()) {
			mYanTabLists = new ArrayList();
			// 最近
			YanTab recenlyYanTab = new YanTab(mIQSParam, YanRecentsManager.getInstance(mContext));
			mYanTabLists.add(recenlyYanTab);

			if (null != mRecommendYanCata) {
				if (mRecommendYanCata.getItemLists().size() > 0) {
					YanTab recommendYanTab = new YanTab(mIQSParam, mRecommendYanCata);
					mYanTabLists.add(recommendYanTab);
				}

			}

			// 各分类 YanCate
			int size = mDataLists != null ? mDataLists.size() : 0;
			for (int i = 0; i < size; i++) {
				YanCate data = (YanCate) mDataLists.get(i);
				YanTab yantab = new YanTab(mIQSParam, data);
				mYanTabLists.add(yantab);
			}
		}
	}

	/**
	 * Pull解析
	 * 
	 * @param in
	 *            输入流(iSXmlFile为true时使用)
	 * @param xml
	 *            xml字符串(iSXmlFile为false时使用)
	 * @return List<YanCate>
	 */
	public List paraseXml(InputStream in, String xml, boolean iSXmlFile) {

		// Always returned, never null; it holds every category closed before any error.
		List beanList = new ArrayList();
		XmlPullParser parser = Xml.newPullParser();

		try {
			if (iSXmlFile) {
				parser.setInput(in, "UTF-8"); // 设置输入流 并指明编码方式
			} else {
				parser.setInput(new StringReader(xml));
			}

			YanCate bean = null;
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// A SubCate opens a category named by its first attribute; if a category
						// is still open, it is renamed and kept instead.
						if ("SubCate".equals(parser.getName())) {
							if (bean == null)

								bean = new YanCate();
							bean.setName(parser.getAttributeValue(0));
						}

						// Item text is added to the open category; an Item outside any SubCate
						// leaves bean null, and the resulting exception ends parsing with the
						// categories collected so far.
						if (("Item").equals(parser.getName())) {
							String text = parser.nextText();
							bean.getItemLists().add(text);
						}

						break;

					case XmlPullParser.END_TAG:
						if ("SubCate".equals(parser.getName())) {
							// A category is added only when its end tag is reached, so one left
							// unclosed is dropped.
							beanList.add(bean);
							bean = null;
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beanList;
	}

	/**
	 * Reads the disk copy again only when no recommended items are held.
	 */
	public void reCheckLoadRecommandData() {
		if (null == mRecommendYanCata || mRecommendYanCata.getItemLists().size() == 0) {
			loadRcommendData();
		}

	}

	/**
	 * Writes the list as one SubCate named "最近" under Root; the stream is flushed but not closed,
	 * so the caller still owns it.
	 */
	public void toXML(List list, FileOutputStream out) {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "utf-8");
			serializer.startDocument("utf-8", true);

			serializer.startTag(null, "Root");

			/************** 最近的 ***************************/
			serializer.startTag(null, "SubCate");

			serializer.attribute(null, "name", "最近");

			// The unchecked cast requires every element to be a String.
			for (String str : (List<String>) list) {
				serializer.startTag(null, "Item");
				serializer.text(str);
				serializer.endTag(null, "Item");
			}

			serializer.endTag(null, "SubCate");

			serializer.endTag(null, "Root");
			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
