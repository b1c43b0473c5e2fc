/*
 * Builds the expression-pack subject panel, which is a grid of downloadable packs with an optional
 * ad banner as its header, and runs the two-stage download that installs a pack. Input entries of
 * type -1 supply the ad and the rest fill the grid. A tap on a row's download area calls
 * downloadExp, which asks ExpPackManager for the pack; its callback caches the icon through
 * cacheExpPic, and then downloadExpZip queues the zip with a ThirdSubjectTab$6 handler that calls
 * installExp to unzip and register the pack. The package-private downloading flag, shared with
 * that handler, lets only one download run at a time. Tapping a pack icon opens its detail
 * activity.
 */
package com.tencent.qqpinyin.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.activity.ThirdExpInfoActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.custom_skin.HeaderGridView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpApi;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItemAd;
import com.tencent.qqpinyin.thirdexp.ExpPackManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class ThirdSubjectTab extends ThirdTab {
    /**
     * Private-use character drawn with the QSIcon typeface in the ad header's icon view.
     */
    private static final String iconGlyph = String.valueOf('\ue100');

    /**
     * First ad found in the input list. When it is null, no header is built and onModeChanged
     * skips the banner.
     */
    private ExpItemAd adItem;

    private HeaderGridView gridView4;
    private QuickAdapter<ExpInfo> adapter4;
    private ImageView adImage;

    /**
     * Packs shown in the grid, which is the input without ad entries; onModeChanged hands it back
     * to the adapter.
     */
    private List<ExpInfo> expList;
    private View adHeader;
    private View adLoadingView;

    /**
     * True in portrait or when the floating keyboard is on; it picks the column count and the
     * banner scale.
     */
    private boolean portrait;
    ExpApi expFileHelper;
    /**
     * Set while a pack download is in flight, and downloadExp ignores taps while it is true. The
     * failure paths here and the ThirdSubjectTab$6 handler clear it.
     */
    boolean downloading;

    /**
     * The grid is built from the pack list this tab was made with; it has no single pack.
     */
    @Override
    public View getView() {
        return buildView(expInfoList);
    }

    @SuppressLint("InflateParams")
    @Override
    protected final View buildView(List<ExpInfo> datas) {
        // expFileHelper is created here, so cacheExpPic and installExp depend on buildView having
        // run first.
        final Context context = skinProvider.getContext();
        expFileHelper = new ExpApi(context);
        LayoutInflater from = LayoutInflater.from(context);
        View totalView = from.inflate(R.layout.panel_third_subject_tab, null, false);
        gridView4 = (HeaderGridView) totalView.findViewById(R.id.gv_third_subject_content);
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        portrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || isFloating;
        // For example, landscape without the floating keyboard gives 4 columns, while portrait or
        // floating gives 3.
        final int columns = portrait ? 3 : 4;
        gridView4.setNumColumns(columns);
        expList = new ArrayList<>();
        List<ExpItemAd> expAdList = new ArrayList<>();
        if (ListUtils.isNotEmpty(datas)) {
            for (ExpInfo expInfo : datas) {
                // Entries with expType -1 are ads: only their adInfo is kept, and an ad entry
                // without adInfo is dropped entirely.
                if (-1 == expInfo.expType) {
                    if (expInfo.adInfo != null) {
                        expAdList.add(expInfo.adInfo);
                    }
                } else {
                    expList.add(expInfo);
                }
            }
        }
        if (ListUtils.isNotEmpty(expAdList)) {
            // Only the first ad is used; any later ones are ignored.
            adItem = expAdList.get(0);
        }
        if (adItem != null) {
            adHeader = from.inflate(R.layout.panel_third_subject_ads_header, null, false);
            adImage = (ImageView) adHeader.findViewById(R.id.iv_third_subject_ads);
            adLoadingView = adHeader.findViewById(R.id.ll_exp_loadding);
            TextView iconView = (TextView) adHeader.findViewById(R.id.tv_exp_ads_img);
            TextView loadingView = (TextView) adHeader.findViewById(R.id.tv_exp_ads_loading);
            // The cached QSIcon typeface is reused, and it is loaded only when the cache has none.
            Typeface typeface = TypefaceManager.getTypeface("QSIcon");
            if (typeface == null) {
                typeface = TypefaceManager.loadTypeface("QSIcon", this.context);
            }
            iconView.setTypeface(typeface);
            iconView.setText(iconGlyph);
            // The default header text color is a fixed gray adjusted for night mode. A toolboard
            // skin config, fetched once into skin when absent, overrides it.
            int subjectTabTextColor = NightMode.applyToColor(Color.parseColor("#aab2bd"));
            if (skin == null) {
                skin = SkinManager.getInstance().getToolboardConfig();
            }
            if (skin != null) {
                subjectTabTextColor = skin.getTextColor();
            }
            loadingView.setTextColor(subjectTabTextColor);
            iconView.setTextColor(subjectTabTextColor);
        }

        if (ListUtils.isNotEmpty(expList)) {
            if (adItem != null) {
                // The ad scrolls with the grid as its header row.
                this.gridView4.addHeaderView(adHeader);
            }
            adapter4 = new QuickAdapter<ExpInfo>(context, R.layout.panel_third_subject_item, expList, true) {

                private View.OnClickListener iconClickListener;
                private View.OnClickListener downloadClickListener;

                @Override
                protected final void convert(AdapterHelper helper, ExpInfo item, int position) {
                    ExpInfo expInfo = item;
                    // The top spacer shows only on the first row; with 3 columns that means
                    // positions 0, 1 and 2.
                    helper.setVisible(R.id.v_top_margin, helper.getPosition() < columns);
                    String stickersImgUrl = expInfo.getStickersImgUrl();
                    // Loads carry the tab tag so the scroll listener can pause them, and RGB_565
                    // uses half the bitmap memory of ARGB_8888.
                    helper.setImageRequest(R.id.iv_third_subject_icon, Picasso.with(context).load(stickersImgUrl).tag("ThirdSubjectTab")
                            .config(Bitmap.Config.RGB_565).placeholder(R.drawable.picture_loading_panel).error(R.drawable.picture_loading_panel));
                    helper.setText(R.id.iv_third_subject_name, expInfo.expName);
                    int nameTextColor = 0xff000000;
                    // Name color: a night skin gives a light color and a found default skin gives
                    // black, both run through NightMode; otherwise the skin's text color is used,
                    // or plain black when there is no skin.
                    if (SkinPanelState.isNightSkin() || SkinPanelState.defaultSkinFound) {
                        nameTextColor = NightMode.applyToColor(SkinPanelState.isNightSkin() ? Color.parseColor("#e1e4e7")
                                : 0xff000000);
                    } else if (skin != null) {
                        nameTextColor = skin.getTextColor();
                    }
                    helper.setTextColor(R.id.iv_third_subject_name, nameTextColor);
                    // The pack id goes into the view tags so the shared listeners, and later
                    // updateDownloadButton, can tell which pack a recycled view currently shows.
                    helper.setTag(R.id.fl_third_subject_download, expInfo.expPkgId);
                    helper.setOnClickListener(R.id.fl_third_subject_download, downloadClickListener);
                    helper.setTag(R.id.iv_third_subject_icon, expInfo.expPkgId);
                    helper.setOnClickListener(R.id.iv_third_subject_icon, iconClickListener);
                    TextView textView = (TextView) helper.getConvertView().findViewById(R.id.btn_third_subject_download);
                    textView.getBackground().setColorFilter(NightMode.getColorFilter());
                    textView.setTextColor(NightMode.applyToColor(0xffffffff));

                    // The label appears only for packs with a positive sendType or for GIF packs,
                    // and a send type takes precedence over GIF in its text.
                    if (expInfo.sendType <= 0 && !expInfo.isGif) {
                        helper.setInvisible(R.id.tv_exp_label, false);
                    } else {
                        helper.setVisible(R.id.tv_exp_label, true);
                        // 设置背景颜色
                        int bgColor = Color.parseColor("#eef8ff");
                        // 设置边框颜色
                        int strokeColor = Color.parseColor("#aadcff");
                        // Corner radius scales with density; for example, density 2 gives 6 px.
                        int round = (int) (3 * density);
                        int strokeWidth = 1;
                        Drawable drawable = DrawableFactory.createRoundedRectWithStroke(bgColor, round, strokeColor, strokeWidth);
                        drawable.setColorFilter(NightMode.getColorFilter());
                        helper.setBackground(R.id.tv_exp_label, drawable);
                        helper.setTextColor(R.id.tv_exp_label, NightMode.applyToColor(0xff199bfa));
                        helper.setText(R.id.tv_exp_label, expInfo.sendType > 0 ? expInfo.getSendTypeName() : "GIF");
                    }
                }

                @Override
                protected final void init() {
                    super.init();
                    // Both listeners are built once and shared by all rows; each reads the pack id
                    // from the clicked view's tag at click time and ignores a view with no tag.
                    iconClickListener = new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            String expPkgId = (String) v.getTag();
                            if (expPkgId != null) {
                                openExpInfo(context, expPkgId);
                            }
                        }
                    };
                    downloadClickListener = new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            String expPkgId = (String) v.getTag();
                            if (expPkgId != null) {
                                downloadExp(expPkgId, v);
                            }
                        }
                    };
                }
            };
            this.gridView4.setAdapter(adapter4);
            gridView4.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Image loads carrying this tab's tag, including the ad banner, pause during a
                    // fling and resume in any other scroll state.
                    if (scrollState == SCROLL_STATE_FLING) {
                        Picasso.with(ThirdSubjectTab.this.context).pauseTag((Object) "ThirdSubjectTab");
                    } else {
                        Picasso.with(ThirdSubjectTab.this.context).resumeTag("ThirdSubjectTab");
                    }
                }

                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        } else {
            if (adItem != null) {
                // With an ad but no packs, the bare ad header replaces the panel; with neither,
                // the empty panel layout is returned.
                totalView = adHeader;
            }
        }

        return totalView;
    }

    public final void onRefresh() {

    }

    @Override
    public final void onModeChanged(int index) {
        if (adItem != null && adImage != null) {
            // Banner size is the base 636 x 288 times the smaller skin scale, and in landscape
            // also times 0.77922076. For example, scale 1 gives 636 x 288 in portrait and 495 x
            // 224 in landscape after truncation.
            float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
            if (portrait) {
                scale *= 1;
            } else {
                scale *= 0.77922076f;
            }
            int adWidth = (int) (scale * 636);
            int adHeight = (int) (scale * 288);
            Callback loadCallback = new Callback() {
                @Override
                public final void onSuccess() {
                    // The loading view hides once the banner arrives and is shown again if the
                    // load fails.
                    if (adLoadingView != null)
                        adLoadingView.setVisibility(View.GONE);
                }

                @Override
                public final void onError() {
                    if (adLoadingView != null)
                        adLoadingView.setVisibility(View.VISIBLE);
                }
            };
            Picasso.with(context).load(adItem.expAdPicUrl).tag("ThirdSubjectTab").resize(adWidth, adHeight).noPlaceholder().into(adImage, loadCallback);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    QQBrowserActivity.startWithAd(context, adItem, true);
                }
            });
        }
        if (adapter4 != null && ListUtils.isNotEmpty(expList)) {
            // Replacing the data and setting the adapter again sends every visible row back
            // through convert.
            adapter4.replaceAll(expList);
            gridView4.setAdapter(adapter4);
        }
    }

    public final void downloadExp(String pkgId, final View view) {
        // A tap while another download runs is ignored without any message.
        if (!downloading) {
            // 如果wifi不可用,提示用户wifi不可用
            String tips = null;
            // Checks run in this order and only the first failure is shown: network, then a
            // mounted card, then free space.
            if (!DictConfigClient.isNetworkAvailable(context)) {
                tips = context.getString(R.string.skin_tip_no_wifi);
            } else if (!StorageUtils.isSdcardMounted()) {
                tips = context.getString(R.string.exp_sdcard_not_found);
            } else if (!StorageUtils.hasEnoughSpace()) {
                tips = context.getString(R.string.exp_sdcard_not_enough);
            }
            if (!TextUtils.isEmpty(tips)) {
                ToastUtil.getInstance(skinProvider).show(tips, Toast.LENGTH_SHORT);
            } else {
                // Order of callbacks: onStart sets the flag, and process caches the icon and may
                // return null. onLoaded then fetches the zip only when an icon path exists.
                ExpPackManager.ExpCallback expCallback = new ExpPackManager.ExpCallback() {
                    @Override
                    public final void onStart() {
                        downloading = true;
                    }

                    @Override
                    public final ExpInfo process(ExpInfo expInfo) {
                        return cacheExpPic(expInfo);
                    }

                    @Override
                    public final void onLoaded(ExpInfo expInfo) {
                        // An empty iconUrl means cacheExpPic could not save the icon, so the zip
                        // is never fetched.
                        if (expInfo != null && !TextUtils.isEmpty(expInfo.iconUrl)) {
                            downloadExpZip(expInfo, view);
                        } else {
                            ToastUtil.getInstance(skinProvider).show(context.getString(R.string.exp_tips_error), Toast.LENGTH_SHORT);
                            downloading = false;
                        }
                    }

                    @Override
                    public final void onFailure() {
                        ToastUtil.getInstance(skinProvider).show(context.getString(R.string.exp_tips_error), Toast.LENGTH_SHORT);
                        downloading = false;
                    }
                };
                ExpPackManager.getInstance().downloadExp(pkgId, expCallback);

                // The pingback is logged when the request is issued, before its outcome is known.
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b199");
            }
        }
    }

    private void downloadExpZip(ExpInfo expInfo, View view) {
        String zipUrl = expInfo.zipUrl;
        // 如果wifi不可用,提示用户wifi不可用
        String tips = null;
        // The same checks run again because conditions may have changed while the icon was
        // fetched.
        if (!DictConfigClient.isNetworkAvailable(context)) {
            tips = context.getString(R.string.skin_tip_no_wifi);
        } else if (!StorageUtils.isSdcardMounted()) {
            tips = context.getString(R.string.exp_sdcard_not_found);
        } else if (!StorageUtils.hasEnoughSpace()) {
            tips = context.getString(R.string.exp_sdcard_not_enough);
        }
        if (!TextUtils.isEmpty(tips)) {
            ToastUtil.getInstance(skinProvider).show(tips, Toast.LENGTH_SHORT);
            downloading = false;
        } else {
            // When a request for this zip URL is already queued, or the URL is empty, the else
            // branch cancels any request under that tag and resets the row instead of queuing a
            // duplicate.
            boolean isInQueue = RequestManager.getInstance().hasTag(zipUrl);
            if (StorageUtils.isSdcardMounted() && StorageUtils.hasEnoughSpace()) {
                if (!TextUtils.isEmpty(zipUrl) && !isInQueue) {
                    FileResponseHandler fileHandler = new ThirdSubjectTab$6(this, view, expInfo);
                    Request request = new Request(this.context, zipUrl);
                    // The URL doubles as the request tag, which is what hasTag and
                    // cancelByTagAndInterrupt look up.
                    request.tag = zipUrl;
                    request.fromCache = true;
                    String localPath = StorageUtils.getSdcardPath()
                            + context.getResources().getString(R.string.sdcard_exp_path) + File.separator;
                    String fileName = localPath + expInfo.getExpPkgId() + ".zip";
                    // A pack id holding path segments such as .. could place the zip outside the
                    // exp directory, so such a target aborts the download and resets the row.
                    if (!isInsideDir(localPath, fileName)) {
                        ToastUtil.getInstance(skinProvider).show(context.getString(R.string.exp_tips_error), Toast.LENGTH_SHORT);
                        updateDownloadButton(expInfo, view, false);
                        downloading = false;
                        return;
                    }
                    fileHandler.setDownloadPath(fileName);
                    request.callback = fileHandler;
                    RequestManager.getInstance().addRequest(request);
                } else {
                    RequestManager.getInstance().cancelByTagAndInterrupt(zipUrl, true);
                    updateDownloadButton(expInfo, view, false);
                    downloading = false;
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, collapsing .. and symbolic links, then requires the target
     * to start with the base plus a separator, so the base itself counts as outside. For example,
     * base /sd/exp and target /sd/exp/../x resolve to /sd/exp and /sd/x, which fails. Any
     * IOException also returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void openExpInfo(Context context, String pkgId) {
        Intent intent = new Intent(context, ThirdExpInfoActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TOP clears activities
        // above an existing detail screen in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("expPkgId", pkgId);
        context.startActivity(intent);
        skinProvider.getMessageHandler().handleCallback(5041, null, null);

        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b200");
    }

    /**
     * Fetches the pack icon with Picasso's get(), which blocks and may not be called on the main
     * thread, then writes it as PNG to the pack's directory path and points iconUrl at that file.
     * It returns null when storage is unavailable or no bitmap loads. After a write or load
     * failure it returns the record with an empty iconUrl, which onLoaded treats as an error.
     */
    private ExpInfo cacheExpPic(ExpInfo expInfo) {
        if (StorageUtils.isSdcardMounted() && StorageUtils.hasEnoughSpace()) {
            String pic = expFileHelper.getExpDir(expInfo);
            Bitmap myIconBitmap = null;
            try {
                myIconBitmap = Picasso.with(context).load(expInfo.getIconUrl()).get();
                if (myIconBitmap == null) {
                    return null;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                myIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                int value = FileUtils.writeBytesToFile(pic, baos.toByteArray());
                // A positive byte count from writeBytesToFile counts as a successful write.
                if (value > 0) {
                    expInfo.iconUrl = pic;
                } else {
                    expInfo.iconUrl = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                expInfo.iconUrl = "";
            } finally {
                // The bitmap is recycled in every case once its bytes are encoded, which frees its
                // pixels.
                if (myIconBitmap != null && !myIconBitmap.isRecycled()) {
                    myIconBitmap.recycle();
                }
            }
            return expInfo;
        }
        return null;
    }

    /**
     * Resets a row to idle, labelled 已下载 on success and 下载 otherwise, with the bar hidden and
     * reset to zero. It does nothing when the view's tag no longer holds this pack's id, because
     * the adapter may have rebound the view during the download.
     */
    static void updateDownloadButton(ExpInfo expInfo, View view, boolean isSuccess) {
        String pkgId = (String) view.getTag();
        if (pkgId != null && pkgId.equals(expInfo.expPkgId)) {
            TextView textView = (TextView) view.findViewById(R.id.btn_third_subject_download);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_third_subject);
            textView.setText(isSuccess ? "已下载" : "下载");
            textView.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            textView.getBackground().setColorFilter(NightMode.getColorFilter());
            textView.setTextColor(NightMode.applyToColor(0xffffffff));
        }
    }

    public ThirdSubjectTab(SkinComponents skin, List<ExpInfo> datas, int tabType) {
        super(skin, datas, tabType);
    }

    protected final boolean installExp(ExpInfo expInfo) {
        // pkg的名字
        String expPkgId = expInfo.getExpPkgId();
        boolean installResult = true;
        // A pack already installed under this name reports success with nothing unzipped or
        // broadcast.
        boolean isExp = ExpPackManager.getInstance().isNameInstalled(expPkgId);
        if (!isExp) {
            String path = StorageUtils.getSdcardPath();
            String localPath = path
                    + context.getResources().getString(R.string.sdcard_exp_path) + File.separator;
            String fileName = expPkgId + ".zip";
            // Both the zip and the unzip directory must stay inside the exp directory; otherwise
            // the method returns false before any file is touched.
            if (!isInsideDir(localPath, localPath + fileName)
                    || !isInsideDir(localPath, localPath + expInfo.expPkgId)) {
                return false;
            }
            try {
                String savePath = localPath + fileName;
                String unzipPath = localPath + expInfo.expPkgId;
                ZipUtil.unzip(savePath, unzipPath);

                // After unzipping, picture URLs are pointed at local files, a .nomedia file keeps
                // the media scanner from indexing the images, and the pack is handed to
                // ExpPackManager.
                expInfo.picList = expFileHelper.localizePicUrls(expInfo);
                String nomedia = localPath + expInfo.expPkgId + File.separator + ".nomedia";
                FileUtils.createFileIfAbsent(nomedia);
                ExpPackManager.getInstance().containsExp((Object) expInfo);
            } catch (Exception t) {
                t.printStackTrace();
                installResult = false;
            } finally {
                // The zip is deleted whether or not the install succeeded, so a failed install
                // needs a fresh download.
                String zipPath = localPath + fileName;
                if (FileUtils.existsNonEmpty(zipPath)) {
                    FileUtils.deleteFile(zipPath);
                }
            }
            /** 发送表情更新广播 **/
            Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
            // The change broadcast, with board id 2, is sent even when the install failed.
            intent.putExtra("boardID", 2);
            context.sendBroadcast(intent);
        }
        return installResult;
    }
}
