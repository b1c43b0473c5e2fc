/*
 * Binds a list of online expression packs to ListView rows and drives each pack's download, unzip
 * or install from the row's button. Packs with expType 2 are backed by a separate APK. Their
 * button state comes from RequestManager requests tagged with the APK URL plus a version query,
 * and finishes by handing the file to ApkInstaller or launching the installed app. Every other
 * pack goes through a per-row Handler: a click queues an ExpFetchTask, its messages start an
 * ExpDownloadManager download and report progress, then a DownloadTask unzips the pack, and on
 * success the pack is inserted into ExpRepository and the row is re-rendered. infoMap, isFinishMap
 * and handlerMap, keyed by row position or package id, carry state between these stages and across
 * view recycling.
 */
package com.tencent.qqpinyin.thirdexp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.expression.ApkInstaller;
import com.tencent.qqpinyin.expression.ExpManager;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.ZipUtil;
import com.tencent.qqpinyin.voice.VoiceSessionManager;
import com.tencent.qqpinyin.widget.CornerLabelView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The scroll and login callbacks at the end are all empty, so row state only changes through
 * clicks, handler messages, update and reset.
 */
public class ExpOnLineListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, LoginListener {

    /**
     * Holds the child views of one row layout as the row's tag, so getView can rebind a recycled
     * convertView without repeating the findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView gifLabel;
        public TextView storeLabel;
        public TextView bigLabel;
        public TextView smallLabel;
        public CornerLabelView cornerLabel;
        public TextView nameText;
        public TextView descText;
        public ProgressBar progressBar;
        public Button downloadButton;
        public ImageView finishImage;
    }

    private List<ExpInfo> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Base text sizes in pixels; the constructor multiplies them by scale into nameTv and disTv,
     * which getView applies.
     */
    private float NAMESIZE = 36;
    private float DISSIZE = 28;
    private float nameTv = NAMESIZE;
    private float disTv = DISSIZE;

    private int colorName = 0xff262626;
    private int colorDis = 0xff7a7a7a;

    /**
     * Set once in the constructor and reused for text sizes, the corner label height and the
     * finish icon size.
     */
    private float scale = 1;

    private ExpDownloadManager mExpDownloadManager;
    private ExpRepository mThirdExpManager;
    private Context mContext;
    private ExpUrlBuilder mExpOnlineProtocol;
    private ListView listView = null;
    private Handler handler;

    /**
     * ExpInfo delivered by the fetch step (message 0), keyed by row position. Later stages look
     * here first and fall back to list.get(position), so they work on the object the download was
     * started with.
     */
    private Map<Integer, ExpInfo> infoMap = new HashMap<Integer, ExpInfo>();
    /**
     * Per position, true once an unzip finished and false after it failed or after update ran;
     * setDownloadButton treats true as finished even before the repository reports the pack.
     */
    private Map<Integer, Boolean> isFinishMap = new HashMap<Integer, Boolean>();
    /**
     * Download Handler per package id, so a row rebound while its download runs attaches at most
     * one handler to ExpDownloadManager; entries are dropped on cancel, on error and after a
     * successful unzip.
     */
    private Map<String, Handler> handlerMap = new HashMap<String, Handler>();
    /**
     * Prefixes joined with the item's iconUrl to tag the finish image and the download button of
     * each row.
     */
    private static String tagDownload = "download";
    private static String tagFinish = "finish";
    /**
     * Two separate single-thread pools: fetch tasks run one at a time on poolDownload and unzip
     * tasks one at a time on pool, so a long unzip does not hold up the next fetch.
     */
    private ExecutorService poolDownload = Executors.newFixedThreadPool(1);
    private ExecutorService pool = Executors.newFixedThreadPool(1);

    /**
     * Folder, ending in a separator, where packs are saved as <expPkgId>.zip and unpacked into
     * <expPkgId>/.
     */
    private String mExpPath;

    /**
     * Pixel widths from dimens, used as the name text's max width depending on how many labels
     * share its line.
     */
    private int mTagSmall;
    private int mTagMiddle;
    private int mTagBig;

    /**
     * Keeps the application context, not the activity, for later calls. The given handler receives
     * messages 100 and 101 from this adapter, and list is held by reference.
     */
    public ExpOnLineListAdapter(Activity activity, Handler handler, List<ExpInfo> list, ListView _listView) {

        this.listView = _listView;

        mContext = activity.getApplicationContext();
        this.handler = handler;
        mExpOnlineProtocol = new ExpUrlBuilder(activity);
        mInflater = LayoutInflater.from(activity);
        int[] preViewSize = ExpressionBitmapCache.getPreviewSize(mContext);
        screenWidth = preViewSize[0];
        screenHeight = preViewSize[1];
        this.list = list;
        // Takes the smaller of the two ratios so sizes fit both directions; for example ratios 0.9
        // and 0.75 give scale 0.75, which makes the name 27px and the description 21px.
        scale = Math.min(screenWidth / ImeSkinController.designHeight,screenHeight / ImeSkinController.designWidth);
        nameTv = NAMESIZE*scale;
        disTv = DISSIZE*scale;
        mExpDownloadManager = ExpDownloadManager.getInstance();
        mThirdExpManager = ExpRepository.getInstance();

        mExpPath = StorageUtil.getStorageRoot() + mContext.getResources().getString(R.string.sdcard_exp_path) + "/";

        Resources resources = activity.getResources();
        mTagSmall = resources.getDimensionPixelSize(R.dimen.exp_tag_small);
        mTagMiddle = resources.getDimensionPixelSize(R.dimen.exp_tag_middle);
        mTagBig = resources.getDimensionPixelSize(R.dimen.exp_tag_big);
        // Default icon used as Glide's placeholder and error image; if the asset cannot be opened,
        // the trace is printed and mDefaultDrawable stays null.
        try {
            InputStream open = mContext.getAssets().open("custom_exps/icon_default.png");
            mDefaultDrawable = new BitmapDrawable(mContext.getResources(),open);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    private Drawable mDefaultDrawable;

    /**
     * Rebinds every part of the row on each call, because a recycled view still shows the previous
     * item's labels, listeners, progress and enabled state. update also calls it directly to
     * redraw one visible row in place.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.exp_online_list_item, parent, false);
            holder.cornerLabel = (CornerLabelView) convertView.findViewById(R.id.exp_online_isnew);
            holder.icon = (ImageView) convertView.findViewById(R.id.exp_online_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.exp_online_name);
            holder.descText = (TextView) convertView.findViewById(R.id.exp_online_dis);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.exp_online_pb);
            holder.downloadButton = (Button) convertView.findViewById(R.id.exp_online_download);
            holder.finishImage = (ImageView) convertView.findViewById(R.id.exp_online_download_finish);
            holder.gifLabel = (TextView) convertView.findViewById(R.id.tv_exp_gif);
            holder.storeLabel = (TextView) convertView.findViewById(R.id.tv_label_store);
            holder.bigLabel = (TextView) convertView.findViewById(R.id.tv_label_big);
            holder.smallLabel = (TextView) convertView.findViewById(R.id.tv_label_small);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Returns the view unbound when position is past the end of the list.
        if (position >= list.size()) {
            return convertView;
        }
        ExpInfo info = (ExpInfo) getItem(position);

        // The GIF badge appears only for GIF packs whose expType is not 1.
        boolean gif = info.isGif && info.expType != 1;
        holder.gifLabel.setVisibility(gif ? View.VISIBLE : View.GONE);

        holder.storeLabel.setText(info.getStoreText());
        holder.storeLabel.setVisibility(info.storeCount > 0 ? View.VISIBLE : View.GONE);

        // The name gets less width as more labels share its line. For expType 3 or 4 one extra
        // label shows, so the name gets mTagSmall with a store count and mTagMiddle without. Other
        // types show no extra label and get mTagMiddle or mTagBig.
        int maxWidth = mTagMiddle;
        if (info.expType == 3) {
            holder.bigLabel.setVisibility(View.VISIBLE);
            holder.smallLabel.setVisibility(View.GONE);
            maxWidth = info.storeCount > 0 ? mTagSmall : mTagMiddle;
        } else if (info.expType == 4) {
            holder.bigLabel.setVisibility(View.GONE);
            holder.smallLabel.setVisibility(View.VISIBLE);
            maxWidth = info.storeCount > 0 ? mTagSmall : mTagMiddle;
        } else {
            holder.bigLabel.setVisibility(View.GONE);
            holder.smallLabel.setVisibility(View.GONE);
            maxWidth = info.storeCount > 0 ? mTagMiddle : mTagBig;
        }

        holder.nameText.setMaxWidth(maxWidth);
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTv);
        holder.nameText.setTextColor(colorName);
        holder.nameText.setText(info.expName);
        holder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, disTv);
        holder.descText.setTextColor(colorDis);

        String description = ExpressionBitmapCache.getDescription(info);
        holder.descText.setText(description);
        //对ProgressBar对控件更新状态
        holder.finishImage.setVisibility(View.INVISIBLE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        holder.downloadButton.setEnabled(true);
        holder.progressBar.setProgress(0);
        Drawable value = null;
        // APK packs (expType 2) get the APK progress style and button logic; all others use the
        // zip flow, which also needs the position for its maps.
        if (2 == info.expType) {
            value = convertView.getContext().getResources().getDrawable(R.drawable.exp_apk_progressbar_style);
            setApkDownloadButton(holder, info);
        } else {
            value = convertView.getContext().getResources().getDrawable(R.drawable.exp_online_progressbar_style);
            setDownloadButton(holder, info, position);
        }
        if (value != null) {
            holder.progressBar.setProgressDrawable(value);
        }

        // The corner label is 140 design units tall, so 105px at scale 0.75. The APP badge wins
        // for expType 2, then exclusive over new. Rows with no badge use INVISIBLE, so the label
        // keeps its space.
        ViewGroup.LayoutParams layoutParams = holder.cornerLabel.getLayoutParams();
        layoutParams.height = (int) (scale * 140.0F);
        holder.cornerLabel.setLayoutParams(layoutParams);
        holder.cornerLabel.setNightMode(false);
        if (2 == info.expType) {
            holder.cornerLabel.setFillColor(Color.parseColor("#258bfd"));
            holder.cornerLabel.setText1("APP");
            holder.cornerLabel.setVisibility(View.VISIBLE);
        } else if (info.isNew || info.isExclusive) {
            if (info.isExclusive) {
                holder.cornerLabel.setFillColor(Color.parseColor("#f1c533"));
                holder.cornerLabel.setText1("独家");
            } else if (info.isNew) {
                holder.cornerLabel.setFillColor(Color.parseColor("#fe3d3d"));
                holder.cornerLabel.setText1("NEW");
            }
            holder.cornerLabel.setVisibility(View.VISIBLE);
        } else {
            holder.cornerLabel.setVisibility(View.INVISIBLE);
        }

        holder.finishImage.setTag(R.id.exp_online_download_finish, tagFinish + info.iconUrl);
        holder.downloadButton.setTag(tagDownload + info.iconUrl);

        // dontAnimate stops Glide from cross-fading when a recycled row's icon changes.
        Glide.with(mContext).load(info.iconUrl).placeholder(mDefaultDrawable).error(mDefaultDrawable).dontAnimate().into(holder.icon);
        return convertView;
    }

    /**
     * Shows the finished state and returns early if ExpRepository has the pack, ExpDownloadManager
     * reports it, or isFinishMap marks this position true. Otherwise it builds a new Handler and
     * click listener bound to this holder and position, then sets the label from whether a
     * download is already running.
     */
    private void setDownloadButton(final ViewHolder holder, final ExpInfo info, final int position) {
        boolean isInstalled = mThirdExpManager.isDownloaded(info);
        boolean isPaused = mExpDownloadManager.isDownloaded(info);
        //下载完成
        if (isPaused || isInstalled || (isFinishMap.get(position) != null && isFinishMap.get(position))) {
            //显示完成
            holder.finishImage.setVisibility(View.VISIBLE);
            // The finish icon is 48 by 35 design units; at scale 0.75 it is loaded at 36 by 26 px.
            float scale = this.scale;
            int width = (int) (48.0F * scale);
            int height = (int) (scale * 35.0F);
            Glide.with(mContext).load("file:///android_asset/custom_exps/item_finish.png").override(width, height).into(holder.finishImage);
            holder.downloadButton.setEnabled(false);
            holder.downloadButton.setText("");
            holder.downloadButton.setTextColor(Color.WHITE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        //下载与解压的消息处理
        final String zipName = info.expPkgId + ".zip";
        // Created during getView, this Handler runs on the UI thread's looper, so messages sent
        // from ExpFetchTask, ExpDownloadManager and the DownloadTask on pool can touch the holder
        // views. Each message code below handles one stage of the zip flow.
        final Handler downloadHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // DownloadTask sends 255 after a successful unzip and copy. The
                    // do/while(false) lets break skip everything if the repository already has the
                    // pack.
                    case 255:
                        ExpInfo infoNew = infoMap.get(position);
                        if (null == infoNew) {
                            infoNew = (ExpInfo) list.get(position);
                        }
                        do {
                            if (mThirdExpManager.isDownloaded(infoNew)) {
                                break;
                            }
                            //下载解压成功
                            String expDir = mExpOnlineProtocol.getExpDir(infoNew);
                            final String zipName = infoNew.expPkgId + ".zip";

                            // Points the pack at its local folder and local picture paths before
                            // inserting it. The .nomedia file keeps media scanners out of the pack
                            // folder.
                            infoNew.iconUrl2 = expDir;
                            infoNew.picList = mExpOnlineProtocol.localizePicUrls(infoNew);
                            FileUtils.createFileIfAbsent(mExpPath + infoNew.expPkgId + File.separator + ".nomedia");
                            mThirdExpManager.insert(infoNew);
                            // After the insert, the data-change broadcast carries boardID 2, and
                            // update redraws the row, which now reads as finished.
                            Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
                            intent.putExtra("boardID", 2);
                            mContext.sendBroadcast(intent);
                            update(infoNew);

                        } while (false);
                        break;
                    // Failure codes. The partial zip is deleted so a retry starts from scratch,
                    // then showError cancels the download, clears the handler entry and unpacked
                    // folder, and redraws the row.
                    case -1:
                    case -2:
                    case -7:
                    case 2:
                        //解压出来zip文件之前是否存在
                        final String zipName = info.expPkgId + ".zip";
                        if (FileUtils.existsNonEmpty(mExpPath + zipName)) {
                            FileUtils.deleteFileSafely(mExpPath + zipName);
                        }
                        showError(holder, position);
                        break;
                    // The bundle holds a fraction, scaled to a percent (0.456 gives 45). It is
                    // also stored in ExpDownloadManager so a rebound row can restore the bar
                    // through getProgress.
                    case 3:
                        Bundle data = msg.getData();
                        double finishPercent = data.getDouble("finishPercent");
                        int progress = (int) (finishPercent * 100);
                        holder.progressBar.setProgress(progress);
                        ExpInfo expInfo = infoMap.get(position);
                        if (null == expInfo) {
                            expInfo = (ExpInfo) list.get(position);
                        }
                        mExpDownloadManager.setProgress(expInfo, progress);
                        break;
                    // The fetch step hands over the ExpInfo to download. It is stored in infoMap
                    // for later stages, any old folder for its id is removed, and the download
                    // starts with this handler as its listener. Recording the handler keeps a
                    // later rebind from attaching a second one.
                    case 0:
                        ExpInfo arg1 = (ExpInfo) msg.obj;
                        infoMap.put(position, arg1);
                        FileUtils.deleteDirectoryWithRename(mExpPath + arg1.id, true);

                        holder.downloadButton.setText("取消");
                        holder.downloadButton.setTextColor(Color.WHITE);
                        mExpDownloadManager.startDownload(mContext, arg1, this);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        handlerMap.put(arg1.expPkgId, this);
                        break;
                    // The download finished. It is marked paused in the manager, and unless the
                    // repository already has the pack, the unzip is queued on pool with this
                    // handler, so the result returns here as 255 or -7.
                    case 1:
                        ExpInfo infoNew1 = infoMap.get(position);
                        if (null == infoNew1) {
                            infoNew1 = (ExpInfo) list.get(position);
                        }
                        mExpDownloadManager.setPaused(infoNew1, true);

                        do {
                            if (mThirdExpManager.isDownloaded(infoNew1)) {
                                break;
                            }
                            //解压表情包zip
                            DownloadTask task = new DownloadTask(holder, infoNew1, position, this);
                            pool.execute(task);
                        } while (false);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        //下载按钮点击事件
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防抖
                if (DebounceChecker.isRepeatedCall()) {
                    return;
                }
                // Prefers the fetched ExpInfo in infoMap over the list item, so the checks below
                // see the object the download runs on.
                ExpInfo infoNew1 = infoMap.get(position);
                if (null == infoNew1) {
                    infoNew1 = (ExpInfo) list.get(position);
                }
                if (mExpDownloadManager.isDownloaded(infoNew1)) {
                    return;
                }
                //存储权限检查
                if (!isSDCardPermissionGranted()) {
                    return;
                }

                if (StorageUtil.isStorageAvailable()) {
                    if (!mExpDownloadManager.isRunning(infoNew1)) {
                        if (!StorageUtil.isStorageAvailable()) {
                            ToastUtil.makeText(mContext, "未开启存储权限或未安装SD卡，请检查后再下载！", Toast.LENGTH_LONG).show();
                        } else {
                            // 检测是否需要登陆
                            if (infoNew1.needLogin && !AccountApi.Holder.getInstance(mContext).isLogin()) {
                                handler.obtainMessage(101, position, 0).sendToTarget();
                            } else {
                                holder.downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_cancel_bg);
                                // A request of type 2 for the package id runs on poolDownload; its
                                // first reply to downloadHandler is message 0 above.
                                ExpFetchTask task = new ExpFetchTask(mContext, downloadHandler);
                                task.setRequestType(2);
                                task.setRequestParam(infoNew1.expPkgId);
                                poolDownload.execute(task);
                                holder.progressBar.setProgress(0);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.downloadButton.setText("取消");
                                holder.downloadButton.setTextColor(Color.WHITE);
                                SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 21);
                            }
                        }
                    } else {
                        // Cancel path: stops the download, forgets the handler, hides the bar,
                        // restores the download or login label and deletes the partial zip.
                        mExpDownloadManager.cancelDownload(infoNew1);
                        handlerMap.remove(infoNew1.expPkgId);
                        holder.progressBar.setProgress(0);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_bg);
                        int stringId = R.string.exp_download_label;
                        if (infoNew1.needLogin) {
                            AccountApi accountApi = AccountApi.Holder.getInstance(mContext);
                            if (!accountApi.isLogin()) {
                                stringId = R.string.exp_login_download_label;
                            }
                        }
                        holder.downloadButton.setText(stringId);
                        holder.downloadButton.setTextColor(Color.WHITE);
                        if (FileUtils.existsNonEmpty(mExpPath + zipName)) {
                            FileUtils.deleteFileSafely(mExpPath + zipName);
                        }
                    }
                } else {
                    ToastUtil.makeText(mContext, "未开启存储权限或未安装SD卡，请检查后再下载！", Toast.LENGTH_LONG).show();
                }

            }
        });
        // A download is already running, for example after the row scrolled away and back. The
        // cancel label and the saved progress are restored, and this new handler is attached only
        // if none is registered for the package yet.
        if (mExpDownloadManager.isRunning(info)) {
            mThirdExpManager.isDownloaded(info);
            holder.downloadButton.setText("取消");
            holder.downloadButton.setTextColor(Color.WHITE);
            holder.downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_cancel_bg);
            holder.progressBar.setVisibility(View.VISIBLE);
            final int onStartProgress = mExpDownloadManager.getProgress(info);
            holder.progressBar.setProgress(onStartProgress);

            if (handlerMap.get(info.expPkgId) == null) {
                mExpDownloadManager.addHandler(downloadHandler, info);
                handlerMap.put(info.expPkgId, downloadHandler);
            }
        } else {
            // Idle label: the login variant is used when the pack needs login and the account is
            // logged out.
            holder.downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_bg);
            int stringId = R.string.exp_download_label;
            if (info.needLogin) {
                AccountApi accountApi = AccountApi.Holder.getInstance(mContext);
                if (!accountApi.isLogin()) {
                    stringId = R.string.exp_login_download_label;
                }
            }
            holder.downloadButton.setText(stringId);
            holder.downloadButton.setTextColor(Color.WHITE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置apk表情包的下载按钮
     *
     * @param holder
     * @param info
     */
    private void setApkDownloadButton(final ViewHolder holder, final ExpInfo info) {
        // Draws the current state first, then sets the listener; each click re-evaluates the state
        // inside downloadExpApk.
        showDownloadState(info, holder);

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防抖
                if (DebounceChecker.isRepeatedCall()) {
                    return;
                }
                downloadExpApk(info, holder);
            }
        });
    }

    /**
     * 显示apk表情包的下载情况
     */
    private void showDownloadState(ExpInfo info, final ViewHolder holder) {
        // Chooses one of five states in order. An installed app shows update if ExpManager says it
        // needs one, otherwise open. If not installed, an APK file already on disk shows install,
        // a request in flight for the URL shows cancel, and anything else shows download.
        String apkPath = ExpManager.getInstance().getApkPath(info.apkPackageName);
        if (VoiceSessionManager.isPackageInstalled(mContext, info.apkPackageName)) {
            //apk已经安装
            if (FileUtils.existsNonEmpty(apkPath)) {
                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(apkPath);
            }

            boolean needsUpdate = ExpManager.needsUpdate(mContext, info);
            if (needsUpdate) {
                holder.downloadButton.setText("更新");
                holder.downloadButton.setTextColor(Color.WHITE);
                holder.downloadButton.setBackgroundResource(R.drawable.exp_apk_list_download_bg);
                holder.progressBar.setVisibility(View.INVISIBLE);
                return;
            }

            holder.finishImage.setVisibility(View.GONE);
            holder.downloadButton.setEnabled(true);

            // The open state uses an outlined button: white fill, 2dp corners, 1dp green stroke
            // and green text, unlike the filled backgrounds of the other states.
            int white = Color.parseColor("#ffffff");
            int cornerRadius = DensityUtils.dp2px(mContext, 2.0F);
            int green_59C902 = Color.parseColor("#59c900");
            GradientDrawable normalTextDrawable = DrawableFactory.createRoundedRectWithStroke(white, cornerRadius, green_59C902,
                    DensityUtils.dp2px(mContext, 1.0F));
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setText("打开");
            holder.downloadButton.setTextColor(green_59C902);
            DeprecatedViewHelper.setBackground(holder.downloadButton, normalTextDrawable);
            holder.progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        if (FileUtils.existsNonEmpty(apkPath)) {
            holder.downloadButton.setText("安装");
            holder.downloadButton.setTextColor(Color.WHITE);
            holder.downloadButton.setBackgroundResource(R.drawable.exp_apk_list_download_bg);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            //下载
            String apkUrl = info.apkDownloadUrl;
            // The URL must be built exactly as in downloadExpApk, because requests are tagged with
            // it and hasTag is how a running download is found.
            String versionStr = "?version=" + AppVersionUtil.getVersion(mContext);
            String url = apkUrl + versionStr;
            if (RequestManager.getInstance().hasTag(url)) {
                holder.downloadButton.setText("取消");
                holder.downloadButton.setTextColor(Color.WHITE);
                holder.downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_cancel_bg);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.exp_apk_list_download_bg);
                holder.downloadButton.setText("下载");
                holder.downloadButton.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * 下载表情包SDK
     */
    private void downloadExpApk(final ExpInfo info, final ViewHolder holder) {
        //表情专用SDK包名
        final String expApkPackageName = info.apkPackageName;
        boolean isInstalled = VoiceSessionManager.isPackageInstalled(mContext, expApkPackageName);
        String apkPath = ExpManager.getInstance().getApkPath(expApkPackageName);
        if (isInstalled) {
            //apk已经安装
            if (FileUtils.existsNonEmpty(apkPath)) {
                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(apkPath);
            }

            boolean needsUpdate = ExpManager.needsUpdate(mContext, info);
            if (!needsUpdate) {
                //不需要更新，直接打开
                if (!TextUtils.isEmpty(info.launchActivity)) {
                    ExpManager.launchActivity(mContext, expApkPackageName, info.launchActivity, info.launchParam);
                    handler.sendEmptyMessage(100);
                }
                return;
            }
        }

        // The storage check comes after the installed branch because opening an installed app
        // needs no storage.
        if (!StorageUtil.isStorageAvailable()) {
            ToastUtil.makeText(mContext, "未开启存储权限或未安装SD卡，请检查后再下载！", Toast.LENGTH_LONG).show();
            return;
        }
        //已经下载
        if (FileUtils.existsNonEmpty(apkPath)) {
            ApkInstaller.installApk(mContext, apkPath);
            return;
        }
        String apkUrl = info.apkDownloadUrl;
        String versionStr = "?version=" + AppVersionUtil.getVersion(mContext);
        final String url = apkUrl + versionStr;
        // A request with this tag is in flight, so the click cancels and interrupts it and resets
        // the button. If the request then reports an error of type CANCEL, onError skips its
        // toast.
        if (RequestManager.getInstance().hasTag(url)) {
            RequestManager.getInstance().cancelByTagAndInterrupt(url, true);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.downloadButton.setBackgroundResource(R.drawable.exp_apk_list_download_bg);
            holder.downloadButton.setText("下载");
            holder.downloadButton.setTextColor(Color.WHITE);
        } else {
            //下载
            Request newRequest = new Request(mContext, url);
            newRequest.setTag(url);
            newRequest.addHeader("Cache-Control", "no-cache");
            newRequest.setFromCache(true);

            FileResponseHandler callback = new FileResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    holder.downloadButton.setText("取消");
                    holder.downloadButton.setTextColor(Color.WHITE);
                    holder.downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_cancel_bg);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(int progress, int currentCount, int totalCount) {
                    super.onProgress(progress, currentCount, totalCount);

                    // Percent from byte counts: 250 of 1000 gives 25.
                    holder.progressBar.setProgress(currentCount * 100 / totalCount);
                }

                @Override
                public void onResult(FileEntity entity) {
                    holder.downloadButton.setText("安装");
                    holder.downloadButton.setTextColor(Color.WHITE);
                    holder.downloadButton.setBackgroundResource(R.drawable.exp_apk_list_download_bg);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    // entity.data holds the saved file's path, and the installer is started as
                    // soon as the download ends.
                    if (entity != null) {
                        String fileAbsolutePath = entity.data;
                        ApkInstaller.installApk(mContext, fileAbsolutePath);
                    }
                }

                @Override
                public void onError(AppException exception) {
                    if (exception.type != AppException.ErrorType.CANCEL) {
                        ToastUtil.makeText(mContext, "下载异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                    holder.downloadButton.setText("下载");
                    holder.downloadButton.setTextColor(Color.WHITE);
                    holder.progressBar.setProgress(0);
                    holder.downloadButton.setBackgroundResource(R.drawable.exp_apk_list_download_bg);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
            };
            callback.setDownloadPath(apkPath);
            newRequest.setCallback(callback);
            RequestManager.getInstance().addRequest(newRequest);
        }
    }

    /**
     * Runs on pool after a download finishes. It unzips <expPkgId>.zip into <expPkgId>/ and copies
     * the cached preview image into the pack folder. Only when both succeed does it record true
     * and send 255. A missing zip, a failed copy or an exception records false and sends -7.
     */
    public class DownloadTask implements Runnable {
        private ExpInfo info = null;
        private ViewHolder holder = null;
        private Handler handler = null;
        int position = 0;

        public DownloadTask(ViewHolder holder, ExpInfo info, int position, Handler handler) {
            this.info = info;
            this.holder = holder;
            this.position = position;
            this.handler = handler;
        }

        @Override
        public void run() {
            String expDir = mExpOnlineProtocol.getExpDir(info);

            final String zipName = info.expPkgId + ".zip";

            //解压下载好的zip
            try {
                if (FileUtils.existsNonEmpty(mExpPath + zipName)) {
                    ZipUtil.unzip(mExpPath + zipName, mExpPath + info.expPkgId);
                    if (FileUtils.copyFile(ExpImageUtils.getCachedImagePath(info), expDir)) {
                        // Removing the handler entry means a later rebind of this package attaches
                        // a fresh handler.
                        handlerMap.remove(info.expPkgId);

                        isFinishMap.put(position, true);
                        Message msg = new Message();
                        msg.what = 255;
                        if (ExpOnLineListAdapter.this.handler != null) {
                            handler.sendMessage(msg);
                        }

                        // This broadcast has no boardID extra, unlike the one sent from the 255
                        // branch.
                        Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
                        mContext.sendBroadcast(intent);
                    } else {
                        isFinishMap.put(position, false);
                        Message msg = new Message();
                        msg.what = -7;
                        if (ExpOnLineListAdapter.this.handler != null) {
                            handler.sendMessage(msg);
                        }
                    }

                } else {
                    isFinishMap.put(position, false);
                    //错误信息
                    Message msg = new Message();
                    msg.what = -7;
                    if (ExpOnLineListAdapter.this.handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                isFinishMap.put(position, false);
                //错误信息
                Message msg = new Message();
                msg.what = -7;
                if (ExpOnLineListAdapter.this.handler != null) {
                    handler.sendMessage(msg);
                }
                e.printStackTrace();
            } finally {
                mExpDownloadManager.removeTask(info);
                if (FileUtils.existsNonEmpty(mExpPath + zipName)) {
                    FileUtils.deleteFileSafely(mExpPath + zipName);
                }
            }
        }
    }

    /**
     * Looks up the item the same way the handler does, shows a toast with the pack name, cancels
     * the download, forgets its handler, redraws the row, and removes any unpacked folder for the
     * package.
     */
    protected void showError(ViewHolder holder, int position) {
        ExpInfo info = infoMap.get(position);
        if (null == info) {
            info = (ExpInfo) list.get(position);
        }
        ToastUtil.makeText(mContext, info.expName + "下载异常，请稍后重试！", Toast.LENGTH_SHORT).show();
        mExpDownloadManager.cancelDownload(info);
        handlerMap.remove(info.expPkgId);
        update(info);
        File file = new File(mExpPath + info.expPkgId);
        if (file.exists()) {
            FileUtils.deleteDirectoryWithRename(mExpPath + info.expPkgId, true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void handleLoginSuccess() {
    }

    @Override
    public void handleLoginError(int errorCode, String errorMsg) {
    }

    /**
     * Clears the finish flags. They are keyed by position, so they refer to the list as it was
     * when they were set.
     */
    public void reset() {
        isFinishMap.clear();

    }


    /**
     * Finds the row by expPkgId; position stays 0 when nothing matches. It clears the finish flag
     * so the redraw reads repository and manager state. The child index is offset by one, so
     * position 5 with first visible 3 maps to child 3. The row is redrawn only if that child
     * exists and has a holder.
     */
    public void update(ExpInfo expInfo) {
        synchronized (this) {
            int position = 0;
            for (int i = 0; i < list.size(); i++) {
                ExpInfo expInfo2 = list.get(i);
                if (expInfo2.expPkgId.equals(expInfo.expPkgId)) {
                    position = i;
                    break;
                }
            }

            isFinishMap.put(position, false);
            View v = listView.getChildAt(position - listView.getFirstVisiblePosition() + 1);

            if (null != v && null != (ViewHolder) v.getTag()) {
                getView(position, v, listView);
            }
        }
    }

    /**
     * 点击指定位置的item的下载按钮
     */
    public void updateDownloadBtn(ListView listView, int position) {
        if (listView == null) {
            return;
        }

        int headerViewsCount = listView.getHeaderViewsCount();
        int visiblePosition = listView.getFirstVisiblePosition();
        int index = headerViewsCount + position - visiblePosition;
        int childCount = listView.getChildCount();
        if (index < 0 || index >= childCount) {
            return;
        }

        View childView = listView.getChildAt(index);
        ViewHolder tag = (ViewHolder) childView.getTag();
        if (tag != null && tag.downloadButton != null) {
            tag.downloadButton.performClick();
        }
    }

    /**
     * Only API 23 to 28 need the runtime WRITE_EXTERNAL_STORAGE check here; other levels return
     * true. When the permission is missing, it starts a request with an explanation dialog and a
     * settings-page fallback, then returns false at once without waiting for the answer.
     */
    private boolean isSDCardPermissionGranted() {
        // Android6.0获 取SD卡写权限
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DelegatingStrategy dialogStrategy = new DelegatingStrategy(
                        "存储权限申请",
                        "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"
                );
                ActivityStrategy activityStrategy = new ActivityStrategy(
                        "存储权限申请",
                        "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"
                );

                PermissionManager.from(AppContext.getAppContext())
                        .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .setFallbackStrategy(dialogStrategy)
                        .setStrategy(activityStrategy)
                        .execute();
                return false;
            }
        }
        return true;
    }

}
