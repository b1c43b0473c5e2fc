/*
 * Builds one item of the recommended sticker section: the pack name, a preview image, a details
 * link and a download button with a progress bar for a single ExpInfo. The constructor inflates
 * the layout into a ViewHolder, shows a cached or default preview, sets the button for its current
 * state (installed, downloading or idle) and then applies colorful-skin colors. A button click
 * runs an ExpOnlineTask on a one-thread pool. The task reports back through a Handler, which
 * starts the ExpDownloadManager download, shows progress, and on completion unzips into path +
 * expPkgId, stores the icon, registers the pack with ThirdExpManager and broadcasts a data change.
 * mExpInfo, path and fileName are shared by all of these steps, and updateInfo can replace
 * mExpInfo partway through.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.ThirdExpInfoActivity;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.thirdexp.ExpDownloadManager;
import com.tencent.qqpinyin.thirdexp.ExpImageLoader;
import com.tencent.qqpinyin.thirdexp.ExpImageLoader.ImageCallback;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpOnLineListAdapter.ViewHolder;
import com.tencent.qqpinyin.thirdexp.ExpOnlineProtocol;
import com.tencent.qqpinyin.thirdexp.ExpOnlineTask;
import com.tencent.qqpinyin.thirdexp.ThirdExpManager;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 用于第三方表情推荐版块显示
 * 
 */
public class ThirdRecView extends LinearLayout {
	/**
	 * Root returned by inflate with this as parent, so it refers to this view itself; child
	 * lookups go through it.
	 */
	private View recVw;
	private IQSParam mIQparam;
	/**
	 * Target size in pixels for the preview image, passed together with mScale to every
	 * lessenUriImage call.
	 */
	private static final int THIRD_REC_ICON_WIDTH = 320;
	private static final int THIRD_REC_ICON_HEIGHT = 320;

	
	/**
	 * Current pack info; the handler's message 0 swaps it for the server copy through updateInfo.
	 */
	ExpInfo mExpInfo;
	ViewHolder mHolder;
	/**
	 * Folder on the SD card that holds both the downloaded zip and each unpacked pack folder,
	 * named by expPkgId.
	 */
	String path = null;
	Context mContext;
	private String fileName = null;

	ExpDownloadManager mExpDownloadManager = null;
	ThirdExpManager mThirdExpManager = null;
	ExpImageLoader mExpImageLoader = null;
	/**
	 * Scale for padding and image sizing; set in the constructor before the view is built.
	 */
	float mScale = 0;

	/**
	 * One worker thread, so ExpOnlineTask instances started from this view run one after another.
	 */
	ExecutorService poolDownload = Executors.newFixedThreadPool(1);
	private ExecutorService pool = Executors.newFixedThreadPool(1);

	
	/**
	 * path, fileName and mScale must be set before inflation and initRecommenViewList, which read
	 * them. updateForColorSkin runs last so its colors override the night or normal colors set
	 * during init.
	 */
	public ThirdRecView(Context context, IQSParam iq,ExpInfo expInfo) {
		super(context);
		this.mContext = context;
		this.mIQparam = iq;
		this.mExpInfo = expInfo;
		mHolder = new ViewHolder();

		mExpDownloadManager = ExpDownloadManager.getInstance();
		mThirdExpManager = ThirdExpManager.getInstance();
		mExpImageLoader = ExpImageLoader.getInstance();
		// For example, an SD path "/sdcard" with custom_dir1 "/exp" gives "/sdcard/exp/"; the zip
		// name and pack id are appended directly to this.
		path = QSDCard.getPath()
				+ getResources().getString(R.string.custom_dir1) + "/";
		fileName = expInfo.getExpPkgId() + ".zip";
		// Example: factors 1.32 and 2.0 give min 1.32, and 1.32 / 1.32 = 1.0 as the scale.
		mScale = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY)
					/ 1.32f;
				
		//解析界面
		recVw = LayoutInflater.from(mContext).inflate(R.layout.third_rec_item,
				this);

		initRecommenViewList();
		updateForColorSkin();
	}

	/**
	 * 初始化推荐版块界面
	 */
	private void initRecommenViewList() {
		//初始化界面控件
		mHolder.icon = (ImageView) recVw
				.findViewById(R.id.third_rec_item_iconIv);
		mHolder.nameText = (TextView) recVw
				.findViewById(R.id.third_rec_item_nameTv);
		mHolder.downloadButton = (Button) recVw
				.findViewById(R.id.third_rec_item_checkBox);
		mHolder.progressBar = (ProgressBar) recVw
				.findViewById(R.id.third_rec_item_dlprogressbar);
		mHolder.descText= (TextView) recVw
				.findViewById(R.id.exp_online_item_third_disTv);
		// Underlines the description text so it reads as a link to the details screen.
		mHolder.descText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	
		
		mHolder.nameText.setText(mExpInfo.getExpName());
		
		// Night-skin name color; updateForColorSkin may replace it afterwards.
		int nameColor = ToolboardConst.isNightSkin() ? mContext.getResources().getColor(
				R.color.skin_night_normal) : mContext.getResources().getColor(
				R.color.skin_normal);
		mHolder.nameText.setTextColor(nameColor);	
		// With mScale 1.0 this sets horizontal padding to 28 / 2 = 14 and vertical padding to 10.
		mHolder.downloadButton.setPadding((int) ( 28 * mScale) / 2, (int) (10 * mScale ), (int) ( 28 * mScale ) / 2, (int) (10 * mScale) );
		loadIcon();//先展示icon
		loadStickersImgUrl();//后展示推荐图
		setDownloadButton(mHolder);
		// Synchronous cache lookup: if the stickers image is already cached it is scaled and
		// shown; otherwise a bundled default asset fills the slot until the async load replaces
		// it.
		Bitmap bitmap = mExpImageLoader
				.loadDrawable(mExpInfo.getStickersImgUrl());
		if (bitmap == null) {
			//首先加载一张默认的推荐图片
			bitmap = mExpImageLoader.lessenUriImage(
					"custom_exps/default_third_rec.png",
					mContext.getAssets(), mScale, THIRD_REC_ICON_WIDTH,
					THIRD_REC_ICON_HEIGHT);
			if (null != bitmap && !bitmap.isRecycled()) {
				mHolder.icon.setImageBitmap(bitmap);
			}
		} else {//加载推荐图
			bitmap = mExpImageLoader.lessenUriImage(mExpInfo.getIconUrl(),
					bitmap, mScale, THIRD_REC_ICON_WIDTH, THIRD_REC_ICON_HEIGHT,false);
			if (null != bitmap && !bitmap.isRecycled()) {
				mHolder.icon.setImageBitmap(bitmap);
			}
		}
		setDownloadButton(mHolder);		
		// Opens the details screen for this pack. FLAG_ACTIVITY_NEW_TASK is required when mContext
		// is not an Activity.
		mHolder.descText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转详情界面
				Intent intent = new Intent(mContext,
						ThirdExpInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("expPkgId", mExpInfo.getExpPkgId());
				mContext.startActivity(intent);
				// 记录日志：第三方点击进入详情的入口
				DataLogger.getInstance().log(
						DataLogger.EXPRESSION_RECOMMEND_EXP_DETAIL);

			}
		});
	}

	/**
	 * True only when a skin color center exists and reports a colorful skin; this decides between
	 * a flat color and the drawable backgrounds.
	 */
	final boolean isColorfulSkin() {
		SkinColorCenter scc = SkinColorCenter.getInstence(mContext);
		if (scc != null && scc.isColorfulSkin()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 加载ICON
	 */
	private void loadIcon() {
		// Requests the icon at 110x110 only when the loader has no usable cached bitmap; the
		// callback does nothing with the result.
		Bitmap bit = mExpImageLoader.loadDrawable(mExpInfo.getIconUrl());
		if (bit == null || bit.isRecycled()) {
			//加载ICON
			mExpImageLoader.loadDrawable(mExpInfo.getIconUrl(),
					110,
					110,
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
						}
					});
		}

	}
	
	/**
	 * 后加载推荐图
	 */
	private void loadStickersImgUrl() {
		// When the stickers image is not cached, it loads asynchronously; the callback scales the
		// result to 320x320 by mScale and puts it into the same ImageView as the default preview.
		Bitmap bitmap = mExpImageLoader.loadDrawable(mExpInfo
				.getStickersImgUrl());
		if (bitmap == null || bitmap.isRecycled()) {
			//加载推荐图
				mExpImageLoader.loadDrawable(mExpInfo.getStickersImgUrl(), THIRD_REC_ICON_WIDTH,
						THIRD_REC_ICON_HEIGHT, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								if (bitmap != null) {
									bitmap = mExpImageLoader.lessenUriImage(imageUrl,
											bitmap, mScale,
											THIRD_REC_ICON_WIDTH,
											THIRD_REC_ICON_HEIGHT,true);
									if(null!=bitmap&&!bitmap.isRecycled()){
										ImageView iv = mHolder.icon;
										if (iv != null) {
											iv.setImageBitmap(bitmap);
										}
									}
								}
							}
						});
			
		}
	}
	
	/**
	 * Sets the button in one of three states: disabled "downloaded" when the manager reports the
	 * pack downloaded or installed, "cancel" with live progress when a download is running, and
	 * "download" otherwise. The non-installed branches also build the handler that drives the
	 * download.
	 */
	private void setDownloadButton(final ViewHolder holder) {
		// 判断当前表情是否下载完成
		boolean isFinish = mExpDownloadManager.isDownloaded(mExpInfo);
		boolean isExist = mThirdExpManager.isExist(mExpInfo);
		if (isFinish || isExist) {// 下载并安装完成				
			mHolder.downloadButton.setVisibility(View.VISIBLE);
			mHolder.downloadButton.setEnabled(false);
			mHolder.downloadButton.setText("已下载");			
			if(isColorfulSkin()){
				updateButtonBg();
			}else{
				mHolder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_fin_btn);
			}
			holder.progressBar.setVisibility(View.INVISIBLE);
		} else {
			final String fileName = mExpInfo.expPkgId + ".zip";
			// A Handler created this way binds to the Looper of the calling thread, so this method
			// must run on a thread with a Looper, such as the UI thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					String unZipPath;
					switch (msg.what) {
					// Pack info fetched by ExpOnlineTask: merge it, clear any stale unpacked
					// folder, then check free space before downloading.
					case 0:
						ExpInfo expOnlineInfo = (ExpInfo) msg.obj;
						updateInfo(expOnlineInfo);						
						QFile.removeAllFilesFromFolderForHuawei(
								path + expOnlineInfo.expPkgId , true);
						// Requires free space of twice expSize times 1024; for example, expSize
						// 500 checks for 1,024,000.
						if (QSDCard.hasSpecificEnoughSpace(expOnlineInfo.expSize * 2 * 1024)) {
							// Passes this handler, so the download manager's later messages arrive
							// in the cases below.
							mExpDownloadManager.startDownload(mContext,
									expOnlineInfo, this);
							holder.progressBar.setVisibility(View.VISIBLE);
						} else {
							mHolder.progressBar.setVisibility(View.INVISIBLE);
							mHolder.downloadButton.setVisibility(View.VISIBLE);
							mHolder.downloadButton.setEnabled(true);
							mHolder.downloadButton.setText("下载");							
							if(isColorfulSkin()){
								updateButtonBg();
							}else{
								mHolder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_btn);
							}
							// 删除已经下载的zip文件
							if (QFile.exists(path + fileName)) {
								QFile.deleteFile(path + fileName);
							}
							showError(holder,"SD卡空间不足 ，请删除部分文件后重试！");
						}
						break;
					// Marks the entry paused in the manager; if ThirdExpManager already holds the
					// pack, it stops here and leaves the button unchanged.
					case 1:// 下载完成
						mExpDownloadManager.setPaused(mExpInfo, true);
						if (mThirdExpManager.isExist(mExpInfo)) {
							// 第三方表情管理器中已存在该表情，不再更新下载按钮
							break;
						}
						/** 解压 */
						mExpDownloadManager.removeTask(mExpInfo);
						// Only a full unzip plus a successful icon copy counts as success; a
						// failed copy removes the unpacked folder.
						boolean isUnecompss = false;
						unZipPath = path ;
						String iconFilePath = ExpOnlineProtocol
								.getIconFilePath(mExpInfo);
	
						try {
							// Unzips path + fileName into path + expPkgId, the same folder that
							// showError and message 0 remove.
							ZipUtil.unZipToFolder(path + fileName, unZipPath
									+ mExpInfo.expPkgId);							
							if (!QFile.copyFile(
									mExpImageLoader.getIcon(mExpInfo), iconFilePath)) {// 存储icon
								Toast.makeText(mContext, "解压异常，请稍后重试！",
										Toast.LENGTH_SHORT).show();
								if (new File(unZipPath + mExpInfo.expPkgId)
										.exists()) {
									QFile.removeAllFilesFromFolderForHuawei(unZipPath
											+ mExpInfo.expPkgId, true);
								}
								isUnecompss = false;
							} else {
								isUnecompss = true;
							}
						} catch (Exception e) {
							Toast.makeText(mContext, "解压异常，请稍后重试！",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							isUnecompss = false;
						} finally {
							// 解压完成后，删除原始压缩包
							if (QFile.exists(path + fileName)) {
								QFile.deleteFile(path + fileName);								
							}
						}	
	
						if (isUnecompss) {//解压成功
							holder.progressBar.setVisibility(View.INVISIBLE);
							holder.downloadButton.setVisibility(View.VISIBLE);
							holder.downloadButton.setEnabled(false);
							holder.downloadButton.setText("已下载");
							if(isColorfulSkin()){
								updateButtonBg();
							}else{
								holder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_fin_btn);
							}
							// Records the local icon path and item file paths on the info before
							// inserting it, so the manager stores local paths.
							mExpInfo.iconUrl2 = iconFilePath;
							mExpInfo.picList = ExpOnlineProtocol
									.getItemFilePath(mExpInfo);
							mThirdExpManager.insert(mExpInfo);
							//向推荐版块发送广播
							Intent intent = new Intent(
									"com.tencent.qqpinyin.exp_data_change");
							// Broadcast tells listeners that sticker data changed; boardID 2 is
							// the value sent with it.
							intent.putExtra("boardID", 2);
							mContext.sendBroadcast(intent);
						} else {//解压失败
							holder.progressBar.setVisibility(View.INVISIBLE);
							holder.downloadButton.setVisibility(View.VISIBLE);
							holder.downloadButton.setEnabled(true);
							holder.downloadButton.setText("下载");
							if(isColorfulSkin()){
								updateButtonBg();
							}else{
								holder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_btn);
							}
						}
						break;
	
					// Network break: reset the button to "download", delete the partial zip, then
					// show the default error, which also cancels the download.
					case 2:// 网络中断
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadButton.setEnabled(true);
						holder.downloadButton.setText("下载");
						if(isColorfulSkin()){
							updateButtonBg();
						}else{
							holder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_btn);
						}
						// 删除已经下载的文件
						if (QFile.exists(path + fileName)) {							
							QFile.deleteFile(path + fileName);
						}
						showError(holder,null);
						break;
					// Progress arrives as a fraction; 0.375 becomes 37 on the bar and in the
					// manager, so a rebuilt view can restore it through getProgress.
					case 3:// 下载中
							Bundle data = msg.getData();
							double finishPercent = data
									.getDouble("finishPercent");
							holder.progressBar
							.setProgress((int) (finishPercent * 100));
							mExpDownloadManager.setProgress(mExpInfo,
									(int) (finishPercent * 100));
						
						break;
					// These codes get the same reset-and-error handling as a network break.
					case -1:
					case -2:
					case -7:
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadButton.setEnabled(true);
						holder.downloadButton.setText("下载");
						if(isColorfulSkin()){
							updateButtonBg();
						}else{
							holder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_btn);
						}
						// 删除已经下载的文件
						if (QFile.exists(path + fileName)) {
							QFile.deleteFile(path + fileName);
						}
						showError(holder,null);
						break;
					}
					super.handleMessage(msg);
				}
			};
			// 判断是否正在下载
			boolean isDownload = mExpDownloadManager.isRunning(mExpInfo);
			if (isDownload) {
				mThirdExpManager.isExist(mExpInfo);
				
				// 正在下载中
				holder.downloadButton.setText("取消");				
				if(isColorfulSkin()){
					updateButtonBg();
				}else{
					holder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_progress_btn);
				}
				holder.progressBar.setVisibility(View.VISIBLE);
				int progress = mExpDownloadManager.getProgress(mExpInfo);
				holder.progressBar.setProgress(progress);
			}else {
				if(isColorfulSkin()){
					updateButtonBg();
				}else{
					holder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_btn);
				}				
				holder.downloadButton.setText("下载");
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			// The click toggles: it cancels a running download or starts a new one. It does
			// nothing once the pack is downloaded.
			holder.downloadButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mExpInfo != null && !mExpDownloadManager.isDownloaded(mExpInfo)) {
						// 正在下载过程中，点击后取消下载
						if (mExpDownloadManager.isRunning(mExpInfo)) {
							// 取消下载
							mExpDownloadManager.cancelDownload(mExpInfo);
							holder.progressBar.setProgress(0);
							holder.progressBar.setVisibility(View.INVISIBLE);
							
							if(isColorfulSkin()){
								updateButtonBg();
							}else{
								holder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_btn);
							}						
							holder.downloadButton.setText("下载");
							// 删除已经下载的文件
							if (QFile.exists(path + fileName)) {
								QFile.deleteFile(path + fileName);
							}
						} else {
							// 检查SD卡是否存在
							if (!QSDCard.exist()) {
								Toast.makeText(mContext, "SD卡不存在，请安装SD卡进行下载！",
										Toast.LENGTH_LONG).show();
								return;
							}	
							
							if(isColorfulSkin()){
								updateButtonBg();
							}else{
								holder.downloadButton.setBackgroundResource(R.drawable.third_rec_down_progress_btn);
							}							
							// 进入下载状态	
							ExpOnlineTask task = new ExpOnlineTask(mContext,
									handler);
							task.setOption(2);
							task.setExpPkgId("" + mExpInfo.expPkgId);
							poolDownload.execute(task);
							holder.progressBar.setProgress(0);
							holder.progressBar.setVisibility(View.VISIBLE);
							holder.downloadButton.setVisibility(View.INVISIBLE);
							// 记录日志：推荐版下载按钮点击
							DataLogger.getInstance().log(
									DataLogger.EXPRESSION_RECOMMEND_EXP_DOWNLOAD);

						}
					}
				}
			});
		}
	}
	
	/**
	 * Only on colorful skins: gives the button a flat background in the key font normal color
	 * instead of a drawable.
	 */
	final void updateButtonBg() {
		SkinColorCenter scc = SkinColorCenter.getInstence(mContext);
		if (scc != null && scc.isColorfulSkin()) {		
			mHolder.downloadButton.setBackgroundColor(scc.getKeyFontNormalColor());
		}
	}

	/**
	 * On colorful skins it recolors name, description, button and progress bar. Bordered skins use
	 * the key press color as the label background; other skins use the keyboard background color.
	 * Both use the normal color at 40% alpha behind the progress bar.
	 */
	private void updateForColorSkin() {
		SkinColorCenter scc = SkinColorCenter.getInstence(mContext);
		if (scc != null && scc.isColorfulSkin()) {
			if (scc.isColorfulSkinborder()) {

				mHolder.nameText.setBackgroundColor(scc.getKeyFontPressColor());
				mHolder.nameText.setTextColor(scc.getKeyFontNormalColor());
				mHolder.descText.setBackgroundColor(scc.getKeyFontPressColor());
				mHolder.descText.setTextColor(scc.getKeyFontNormalColor());

				mHolder.downloadButton.setTextColor(scc.getKeyFontPressColor());
				mHolder.downloadButton.setBackgroundColor(scc
						.getKeyFontNormalColor());

				updateLayerListDrawableColor(
						CustomerSkinUtil.changeColorAlpha(
								scc.getKeyFontNormalColor(),
								0.4f),
						scc.getKeyFontNormalColor());
			} else {
				mHolder.nameText.setBackgroundColor(scc
						.getColorfulKeyboardBackgroundColor());
				mHolder.nameText.setTextColor(scc.getKeyFontNormalColor());
				mHolder.descText.setBackgroundColor(scc
						.getColorfulKeyboardBackgroundColor());
				mHolder.descText.setTextColor(scc.getKeyFontNormalColor());
				
				mHolder.downloadButton.setTextColor(scc
						.getColorfulKeyboardBackgroundColor());
				mHolder.downloadButton.setBackgroundColor(scc
						.getKeyFontNormalColor());
				
				updateLayerListDrawableColor(CustomerSkinUtil.changeColorAlpha(
										scc.getKeyFontNormalColor(),
										0.4f),
										scc.getKeyFontNormalColor());
			}
		}
	}
	
	/**
	 * Copies the current detail and stickers URLs onto the passed info, then adopts it, so later
	 * handler steps and showError use the new object.
	 */
	final void updateInfo(ExpInfo mExpInfo)
	{   
		mExpInfo.setDetailUrl(this.mExpInfo.getDetailUrl());
		mExpInfo.setStickersImgUrl(this.mExpInfo.getStickersImgUrl());
		this.mExpInfo = mExpInfo;
	}

	/**
	 * The casts assume custom_font_progress is a layer list whose background layer is a
	 * GradientDrawable and whose progress layer is a ClipDrawable. The progress layer is tinted
	 * with SRC_ATOP, which keeps its shape.
	 */
	private void updateLayerListDrawableColor(final int backColor, final int progressColor) {
		LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.custom_font_progress);
		GradientDrawable shapeDrawable = (GradientDrawable) ld.findDrawableByLayerId(android.R.id.background);
		shapeDrawable.setColor(backColor);
		ClipDrawable clilDrawableD = (ClipDrawable) ld.findDrawableByLayerId(android.R.id.progress);
		clilDrawableD.setColorFilter(progressColor,PorterDuff.Mode.SRC_ATOP);
		mHolder.progressBar.setProgressDrawable(ld);
	}

	/**
	 * An empty or null message falls back to the network error text. It then cancels the download
	 * and deletes the unpacked folder for the current mExpInfo.
	 */
	protected void showError(ViewHolder holder,String resName) {
		if(TextUtils.isEmpty(resName))
		Toast.makeText(mContext, "网络连接异常，请稍后重试！", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mContext, resName, Toast.LENGTH_SHORT).show();
		mExpDownloadManager.cancelDownload(mExpInfo);
		if (new File(path + mExpInfo.expPkgId).exists()) {
			QFile.removeAllFilesFromFolderForHuawei(
					path + mExpInfo.expPkgId , true);
		}
	}
}
