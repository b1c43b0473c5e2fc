/*
 * Builds the bottom tab bar and the tab models for third-party sticker packages by combining a
 * list of recommended packages with the packages already downloaded. Recommendations are read from
 * a space-separated cache file when the object is constructed. A background network fetch can
 * replace them, then prune packages already downloaded, rewrite the cache and broadcast a change.
 * initTabBottomViews and initTabLists each build their list once and return the cached result
 * until clearCache nulls it. When recommendations exist they take position 0, so downloaded
 * packages are shifted by one in both view tags and tab order.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.RecThirdData;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.report.sogou.ExpressionLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ThirdExpManager;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 
 * ClassName: ThirdManager
 * 
 * @Description: 第三方表情管理类
 * 
 */
public class ThirdManager {

	/**
	 * Static, so each construction overwrites it for every instance; the background fetch sends it
	 * with the request.
	 */
	static User mCurrentUser;
	/** 底部无线滚动容器控件声明 */
	private List mBottomTabVwLists = null;
	/** 已下载的第三方表情包数据 */
	private List mExpInfoList = null;
	/** 控件对应的业务数据模型 */
	private List mTabLists = null;
	/** 推荐表情业务数据模型 */
	List mRecommendList = null;
	private ThirdExpManager mThirdExpManager = null;
	/** 上下文环境变量 */
	Context mContext;
	/** 字符间分割符 */
	private final String SpaceSplit = " ";
	/** 第三方推荐表情本地Log文件路径 */
	private final String Third_RECOMMEND_FILE = "/Exp/online/third.log";
	/** 按钮图标 */
	protected Typeface mTypeface;
	/** 接口类, 对外部接口的引用 */
	private IQSParam mIQSParam = null;

	/**
	 * mContext must be assigned before init(), because building the cache path in loadRcommenData
	 * calls mContext.getString.
	 */
	public ThirdManager(IQSParam iqsParam) {
		mIQSParam = iqsParam;
		mContext = QQPYInputMethodApplication.getApplictionContext();
		mThirdExpManager = ThirdExpManager.getInstance();
		mThirdExpManager.init(mIQSParam);
		mTypeface = mIQSParam.getPoolMgr().getFontPool().getTypeface("fonts/QSIcon.ttf");

		// 取当前默认的用户
		mCurrentUser = ConfigSetting.getInstance().getUser();
		// Falls back to loading the icon font from the app assets when the font pool returns none.
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/QSIcon.ttf"); // 图标
		}
		
		init();
	}

	/**
	 * Replaces mExpInfoList with whatever the sticker manager reports as already downloaded.
	 */
	private void loadData() {
		mExpInfoList = mThirdExpManager.getExistData();
	}

	/**
	 * 
	 * @Title: loadRcommenData
	 * @Description : 加载本地推荐List数据
	 * @return void
	 */
	private void loadRcommenData() {
		String fullFileName;
		// The SD card is used only when it exists and has enough space, otherwise the internal
		// root. saveRecommendThirdData chooses the same way, so reads and writes resolve to the
		// same file.
		if (QSDCard.exist() && QSDCard.hasEnoughSpace()) {
			fullFileName = QSDCard.getPath()
					+ mContext.getString(R.string.root_path) + Third_RECOMMEND_FILE;
		} else {
			fullFileName = mContext.getString(R.string.innnerroot_path)
					+ Third_RECOMMEND_FILE;
		}

		if (QFile.exists(fullFileName)) {
			// The list is created only when the cache file exists, so it can stay null. Parsed
			// items are appended, not substituted.
			if (mRecommendList == null) {
				mRecommendList = new ArrayList();
			}
			byte[] data = QFile.getFileData(fullFileName);
			if (data != null) {
				try {
					if (data.length > 0) {
						/** 推荐表情缓存字符串 */
						String strs = EncodingUtils.getString(data, "UTF-8");
						String[] list = strs.split(SpaceSplit);
						int len = list.length;
						// Each record is nine tokens, so any other count discards the whole file.
						// For example, 18 tokens yield two items and 17 yield none. The trailing
						// separator written on save adds no token, because String.split drops
						// trailing empty strings.
						if (len > 0 && (len % 9 == 0)) {
							int i = 0;
							while (i < len) {
								ExpInfo item = new ExpInfo();
								item.setExpPkgId(list[i]);
								i++;
								item.setIconUrl(list[i]);
								i++;
								item.setExpName(list[i]);
								i++;
								// Only the exact token "0" means not new; any other value marks
								// the item as new.
								if ("0".equals(list[i])) {
									item.setNew(false);
								} else {
									item.setNew(true);
								}
								i++;
								// A non-numeric size or package id throws NumberFormatException.
								// The handler below then clears the entire list, including items
								// parsed before it.
								item.setExpSize(Integer.valueOf(list[i]));
								i++;
								item.setDownloadTime(list[i]);
								i++;
								item.setQqPkgId(Integer.valueOf(list[i]));
								i++;
								item.setStickersImgUrl(list[i]);
								i++;
								item.setZipUrl(list[i]);
								i++;
								mRecommendList.add(item);
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mRecommendList.clear();
				} catch (Exception e2) {
					e2.printStackTrace();
					mRecommendList.clear();
				} catch (OutOfMemoryError e3) {
					e3.printStackTrace();
					mRecommendList.clear();
				}
			}
		}
	}

	/**
	 * 清空缓存数据
	 */
	public void clearCache() {
		// mExpInfoList is emptied but kept non-null, and its size of 0 makes the init methods call
		// loadData again. The other two lists are nulled so they get rebuilt.
		if (mExpInfoList != null) {
			mExpInfoList.clear();
		}
		if (mBottomTabVwLists != null) {
			mBottomTabVwLists.clear();
			mBottomTabVwLists = null;
		}
		if (mTabLists != null) {
			mTabLists.clear();
			mTabLists = null;
		}
	}

	/**
	 * 
	 * @Title: getExpBasicTab
	 * @Description : 获取表情商店Table页面容器列表
	 * @return List
	 */
	public List getExpBasicTab() {
		// Null until initTabLists has run, or again after clearCache.
		return mTabLists;
	}

	/**
	 * 
	 * @Title: getRecommendThirdData
	 * @Description : 从网络获取第三方推荐的数据
	 * @return void
	 */
	public void getRecommendThirdData() {
		// Runs the fetch on a new thread and passes the last saved update version so the server
		// can compare against it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RecThirdData data = ConfigApiClient.getInstance()
						.fetchStickerIndex(mContext, mCurrentUser,
								ConfigSetting.getInstance().getRecommendThirdUpdateTime());
				if (data != null) {
					List list = data.getLists();
					// Only a status of "0" with a non-empty list is accepted; any other response
					// leaves the stored version, list and cache file untouched.
					if (list != null && list.size() > 0 && "0".equals(data.getStatus())) {
						ConfigSetting.getInstance().setRecommendThirdUpdateTime(
								data.getVer());
						ConfigSetting.getInstance().setThirdRecommandUpdate(true);
						ConfigSetting.getInstance().commit(16);
						// The list is swapped from the worker thread. Pruning runs before saving,
						// so the cache file leaves out packages that are already downloaded.
						mRecommendList = list;
						dealRecommandData();
						saveRecommendThirdData();
						
						//发送广播去刷新控件
						android.content.Intent intent = new android.content.Intent(
								"com.tencent.qqpinyin.exp_data_change");
						// Listeners are expected to refresh; the view and tab lists already cached
						// here are not rebuilt by this call.
						mContext.sendBroadcast(intent);
					}
				}
			}
		}).start();
	}

	protected void init() {
		loadRcommenData();
	}

	/**
	 * 
	 * @Title: initTabBottomViews
	 * @Description : 表情 ICON 容器
	 * @return List
	 */
	public List initTabBottomViews() {
		// Index offset for package views: becomes 1 once the recommend button takes slot 0.
		int height = 0;
		// Returns the cached views on later calls; only the first call after clearCache rebuilds
		// them.
		if (mBottomTabVwLists == null) {
			mBottomTabVwLists = new ArrayList();
		} else {
			return mBottomTabVwLists;
		}
		if (mExpInfoList == null || mExpInfoList.size() == 0) {
			loadData();
		}
		
		// 去重操作
		dealRecommandData();
		if (mRecommendList != null && mRecommendList.size() > 0) {
			// 推荐
			float f = Math.min(QSInputMgr.mAbsFactorX,
					QSInputMgr.mAbsFactorY);
			FontButton textvew = new FontButton(mContext,
					"EE48",
					"EE49",
					"\u63a8\u8350", mTypeface, 0);
			textvew.setTextColor(mContext.getResources().getColorStateList(
					R.color.expression_down_voice_4));
			// Sizes scale by the smaller of the two screen factors; for example, f = 0.8 gives 55
			// × 0.8 = 44 pixels.
			textvew.updateHeight((int) (55 * f));
			textvew.setWidth((int) (55 * f));
			textvew.setWidth((int) (55 * f));
			textvew.setTag(0);
			mBottomTabVwLists.add(textvew);
			height = 1;
		}
		
		float f = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		LinearLayout.LayoutParams box = new LinearLayout.LayoutParams(
				(int) (60 * f), (int) (60 * f));
		int count = mExpInfoList.size();
		for (int i = 0; i < count; i++) {
			ExpInfo info = (ExpInfo) mExpInfoList.get(i);
			Bitmap bitmap = null;
			// The icon is decoded from the iconUrl2 path. When f is not 1, a scaled copy replaces
			// it and the decoded original is recycled.
			bitmap = BitmapFactory.decodeFile(info.iconUrl2);
			if (f != 1) {
				Bitmap sizeBitmap = ExpConstUtil.zoomBitmap(bitmap, f);
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = sizeBitmap;
			}
			ImageView imageview = new ImageView(mContext);
			imageview.setImageBitmap(bitmap);
			LinearLayout linear = new LinearLayout(mContext);
			linear.setGravity(Gravity.CENTER);
			linear.addView(imageview, box);
			linear.setClickable(true);
			// Tags follow the tab order. With recommendations shown, package i = 2 gets tag 3,
			// which matches its index in mTabLists.
			linear.setTag(height + i);
			mBottomTabVwLists.add(linear);
			
			//日志上报
			ExpressionLogger.getInstance().log(info.expPkgId, info.expName, 0);
		}
		
		return mBottomTabVwLists;
	}

	/**
	 * Builds the tab models once, in the same order as the bottom views: the recommendation tab
	 * first, when present, then one tab per downloaded package.
	 */
	public void initTabLists() {
		if (mTabLists == null) {
			mTabLists = new ArrayList();
		} else {
			return;
		}
		if (mExpInfoList == null || mExpInfoList.size() == 0) {
			loadData();
		}
		
		// 增加推荐一组
		if (mRecommendList != null && mRecommendList.size() > 0) {
			ThirdTab model = new ThirdTab(mIQSParam, mRecommendList);
			mTabLists.add(model);
		}

		// Guards against loadData leaving the list null.
		int count = mExpInfoList != null ? mExpInfoList.size() : 0;
		for (int i = 0; i < count; i++) {
			ExpInfo info = (ExpInfo) mExpInfoList.get(i);
			ThirdTab model = new ThirdTab(mIQSParam, info);
			mTabLists.add(model);
		}
	}
	
	/**
	 * 
	 * @Title: dealRecommandData
	 * @Description: 将已下载的表情包从推荐列表中删除
	 */
	final void dealRecommandData() {
		// Removes matches in place through the iterator, which avoids a
		// ConcurrentModificationException while looping.
		if (mRecommendList != null && mRecommendList.size() > 0) {
			Iterator iterator = mRecommendList.iterator();
			while (iterator.hasNext()) {
				ExpInfo expInfo = (ExpInfo) iterator.next();
				if (mThirdExpManager.isExist(expInfo)) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 
	 * @Title: isExistsRecomandData
	 * @Description: 是否存在推荐数据 true有数据,false没有
	 * @return boolean
	 */
	public boolean isExistsRecomandData() {
		// Pruning is a side effect of this check, so calling it can shrink mRecommendList.
		dealRecommandData();
		return mRecommendList != null && mRecommendList.size() > 0;
	}

	/**
	 * 
	 * @Title: reCheckLoadRecommandData
	 * @Description: 重新在Log文件中加载表情数据
	 * @return void
	 */
	public void reCheckLoadRecommandData() {
		// Reloads only when the list is empty, because loadRcommenData appends and would otherwise
		// duplicate entries.
		if (mRecommendList == null || mRecommendList.size() == 0) {
			loadRcommenData();
		}
	}

	/**
	 * 
	 * @Title: saveRecommendThirdData
	 * @Description: 将推荐的数据保存到本地
	 * @return boolean
	 */
	public boolean saveRecommendThirdData() {
		// Returns true when a non-empty list was written. It returns false when the list was empty
		// and the file was removed, or when an exception was thrown.
		boolean flg = false;
		String fullFileName = "";
		try {
			if (QSDCard.exist() && QSDCard.hasEnoughSpace()) {
				fullFileName = QSDCard.getPath()
						+ mContext.getString(R.string.root_path)
						+ Third_RECOMMEND_FILE; // 推荐表情缓存文件
			} else {
				fullFileName = mContext.getString(R.string.innnerroot_path)
						+ Third_RECOMMEND_FILE; // 推荐表情缓存文件
			}

			// An empty list deletes the cache, so stale recommendations are not reloaded later.
			if (mRecommendList == null || mRecommendList.size() == 0) {
				if (QFile.exists(fullFileName)) {
					QFile.delete(fullFileName);
				}
				flg = false;
			} else {
				if (QFile.exists(fullFileName)) {
					QFile.delete(fullFileName);
				}
				File file = new File(fullFileName);
				if (!file.exists()) {
					File pathfile = file.getParentFile();
					// Creates any missing parent directories before the empty file is created.
					if (pathfile != null && !pathfile.exists()) {
						pathfile.mkdirs();
					}
					file.createNewFile();
				}
				if (mRecommendList != null && mRecommendList.size() > 0) {
					StringBuilder builderSb = new StringBuilder();
					Iterator iterator = mRecommendList.iterator();
					while (iterator.hasNext()) {
						ExpInfo info = (ExpInfo) iterator.next();
						// 依次取出字符串内容
						builderSb.append(info.getExpPkgId()).append(SpaceSplit);
						builderSb.append(info.getIconUrl()).append(SpaceSplit);
						builderSb.append(info.getExpName()).append(SpaceSplit);
						// 与读取时的 "0" 判断保持一致
						builderSb.append(info.isNew() ? "1" : "0").append(SpaceSplit);
						builderSb.append(info.getExpSize()).append(SpaceSplit);
						builderSb.append(info.getDownloadTime()).append(SpaceSplit);
						builderSb.append(info.getQqPkgId()).append(SpaceSplit);
						builderSb.append(info.getStickersImgUrl()).append(SpaceSplit);
						// Every field, the last included, ends with a separator. Two entries
						// therefore produce 18 tokens on read, a multiple of 9 as the parser
						// requires.
						builderSb.append(info.getZipUrl()).append(SpaceSplit);
					}
					
					String str = builderSb.toString();
					if (!TextUtils.isEmpty(str)) {
						if (QFile.exists(fullFileName)) {
							QFile.delete(fullFileName);
						}
					}
					QFile.saveFile(fullFileName, str.getBytes());
				}
				flg = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flg = false;
		} catch (OutOfMemoryError e) {
			// Removes a possibly partial file so a truncated cache is not parsed later.
			QFile.delete(fullFileName);
			flg = false;
		}

		return flg;
	}

}
