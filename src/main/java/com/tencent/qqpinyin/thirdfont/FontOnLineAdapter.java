/*
 * Binds a list of downloadable fonts to rows that show a preview image, size, description and a
 * download button. The button's look and click action follow the font's state in FontManager and
 * FontDownloadManager. Each position's row is inflated once and kept in viewMap for the adapter's
 * lifetime, so getView never uses convertView, and the choose-marker helpers can reach every row
 * built so far. A click passes a login check, a storage permission check and storage and network
 * checks, then starts or cancels the download. Outcomes and errors reach the owning screen through
 * the supplied handler.
 */
package com.tencent.qqpinyin.thirdfont;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterConfirmDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FontOnLineAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list reference, which getCount, getItem and
     * getView all read directly.
     */
    private List<FontItem> list = new ArrayList<FontItem>();

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Emptied by clearImageList. Soft references may already be cleared by the system, which
     * clearImageList handles by skipping null results.
     */
    private Map<String, SoftReference<Bitmap>> bmpMap = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Holds one row view per list position. getView fills it lazily and nothing removes entries,
     * so setChooseInvisible walks every row built so far.
     */
    private Map<Integer, View> viewMap = new HashMap<Integer, View>();

    private Handler handler;

    /**
     * Base text sizes in pixels, before the constructor scales them to the screen.
     */
    private float DONTPARENTSIZE = 36;
    private float DONTSIZE = 34;

    private float fontParentTvSize = DONTPARENTSIZE;

    private float fontSizeTv = DONTSIZE;
    /**
     * These are static, so every instance shares them and each new adapter overwrites them.
     */
    private static int screenWidth, screenHeight = 0;

    /**
     * Holds a row's child views. It is stored as the row's tag so a cached row can be rebound
     * without findViewById.
     */
    public final  class ViewHolder {

        public ImageView iconView;
        public TextView sizeTextView;
        public TextView parentTextView;
        public ProgressBar progressBar;
        public Button downloadButton;
        public ImageView chooseIconView;
        public ImageView installingIconView;

    }

    /**
     * Set in getView to the holder of the row matching the configured candidate font.
     */
    private ViewHolder chooseViewHolder = null;

    public FontOnLineAdapter(Context context, Handler handler, List<FontItem> list) {
        this.mContext = context;
        this.handler = handler;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int[] SCREEN_SIZE = ScreenAspectChecker.getScreenSize(mContext,false);
        screenWidth = SCREEN_SIZE[0];
        screenHeight = SCREEN_SIZE[1];
        // Both sizes are scaled by the ratio of screen width to ImeSkinController.designHeight.
        // For example, a width equal to designHeight leaves them at 36 and 34 px.
        fontParentTvSize = DONTPARENTSIZE * (screenWidth / ImeSkinController.designHeight);
        fontSizeTv = DONTSIZE * (screenWidth / ImeSkinController.designHeight);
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
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final FontItem item = list.get(position);
        // The cache is keyed by position and convertView is not used, so each position keeps its
        // own view and holder.
        View view = viewMap.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.font_online_items, null);

            holder.iconView = (ImageView) view.findViewById(R.id.font_online_iv);
            holder.sizeTextView = (TextView) view.findViewById(R.id.font_size_online);
            holder.parentTextView = (TextView) view.findViewById(R.id.font_parent);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.font_online_pb);
            holder.downloadButton = (Button) view.findViewById(R.id.font_download);
            holder.chooseIconView = (ImageView)view.findViewById(R.id.font_online_choose);
            holder.installingIconView = (ImageView)view.findViewById(R.id.font_online_installing);
            // Markers start hidden. Only the finished branch below or setChooseInvisible(int)
            // shows chooseIconView.
            holder.chooseIconView.setVisibility(View.INVISIBLE);
            holder.installingIconView.setVisibility(View.INVISIBLE);
            view.setTag(holder);

            viewMap.put(position, view);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // A null entry gets the bare cached row, with no data bound and no click listener.
        if (item == null)
            return view;

        // getPicUrl may return null when preDownloadUrl is empty or is not a JSON array.
        Glide.with(mContext).load(getPicUrl(item.preDownloadUrl)).placeholder(R.drawable.online_default).error(R.drawable.online_default).disallowHardwareConfig().into(holder.iconView);

        holder.sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeTv);
        holder.parentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontParentTvSize);

        holder.sizeTextView.setText(FontManager.formatSizeMb(item.size));
        holder.parentTextView.setText(item.description);
        // The download UI applies only while the font is neither valid per FontManager nor a ready
        // task per FontDownloadManager. Otherwise the row is shown as finished.
        if (!FontManager.getInstance().isFontValid(item) && !FontDownloadManager.getInstance().isTaskReady(item)) {
            holder.downloadButton.setClickable(true);

            // The background follows the current state: free when idle, cancel while this item
            // downloads. This keeps a rebound row correct.
            if (!FontDownloadManager.getInstance().isDownloading(item)) {
                holder.downloadButton.setBackgroundResource(R.drawable.font_online_button_free);
            } else {
                holder.downloadButton.setBackgroundResource(R.drawable.font_online_button_cancel);
            }

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the sgid is missing or empty, login is offered only if one of the three
                    // apps checked by ShareUtils is installed. If none is, the click continues to
                    // the download steps without login.
                    User user = UserManager.getInstance().getCurrentUser();

                    String sgid = user == null ? "" : user.getSgid();
                    if (sgid == null || sgid.equals("")) {
                        if (ShareUtils.isQqInstalled(mContext)
                                || ShareUtils.isWeixinInstalled(mContext)
                                || ShareUtils.isWeiboInstalled(mContext)) {
                            final PersonalCenterConfirmDialog dlg = PersonalCenterConfirmDialog.createDialog(mContext);
                            dlg.setMessage("亲，登录后才能下载");
                            // The left button does nothing beyond closing the dialog, so the click
                            // ends there.
                            dlg.setLeftButton("先看看", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                            dlg.setRightButton("去登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The right button hands the download button to the handler in
                                    // a what 255 message. The download itself is not started on
                                    // this path.
                                    Message message = new Message();
                                    message.what = 255;
                                    message.obj = holder.downloadButton;
                                    handler.sendMessage(message);
                                }
                            });
                            dlg.show();
                            return;
                        }
                    }

                    // On API 23 through 28 without WRITE_EXTERNAL_STORAGE, this click only
                    // requests the permission and returns, so it downloads nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionManager.from(AppContext.getAppContext()).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。")).setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。")).execute();
                        return;
                    }

                    {
                        // The state is rechecked at click time because it may have changed since
                        // the row was bound. A task that became ready meanwhile makes the click do
                        // nothing.
                        if (!FontDownloadManager.getInstance().isTaskReady(item)) {
                            if (!FontDownloadManager.getInstance().isDownloading(item)) {

                                // Storage and network are checked before any row change, so a
                                // failed check leaves the progress bar and button untouched.
                                if (!StorageUtil.isStorageAvailable()) {
                                    ToastUtil.makeText(mContext, "未开启存储权限或未安装SD卡，请检查后再下载！", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                if (!DictConfigClient.isNetworkAvailable(mContext)) {
                                    showError();
                                    return;
                                }

                                holder.progressBar.setProgress(0);
                                holder.progressBar.setVisibility(View.VISIBLE);

                                // The item is registered with FontManager before the download
                                // starts. startDownload receives this row's position, holder and
                                // the handler.
                                FontManager.getInstance().addItem(item);
                                FontDownloadManager.getInstance().startDownload(mContext, position, item, holder, handler);
                                holder.downloadButton.setBackgroundResource(R.drawable.font_online_button_cancel);
                                // Each of four known file names sends its own setting broadcast
                                // code. Any other name sends none.
                                if ("丫丫体".equals(item.fileName)) {
                                    SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 8);
                                } else if ("楷体".equals(item.fileName)) {
                                    SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 9);
                                } else if ("小隶书".equals(item.fileName)) {
                                    SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 10);
                                } else if ("优圆".equals(item.fileName)) {
                                    SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 11);
                                }
                            } else {
                                // The item is already downloading, so this click cancels it. The
                                // progress bar is hidden and the size text restored, then the
                                // button reverts to the free background after cancelDownload.
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                holder.sizeTextView
                                        .setText(FontManager
                                                .formatSizeMb(item.size));
                                FontDownloadManager.getInstance().cancelDownload(mContext,
                                        item, holder);
                                holder.downloadButton
                                        .setBackgroundResource(R.drawable.font_online_button_free);

                                // The network is checked only after cancelling, so an offline
                                // cancel still resets the row and then reports the error.
                                if (!DictConfigClient.isNetworkAvailable(mContext)) {
                                    showError();
                                    return;
                                }
                            }
                        }
                    }
                }
            });

        } else {
            // For a finished or ready font, the button is disabled and shown as done.
            holder.downloadButton.setClickable(false);
            holder.downloadButton.setBackgroundResource(R.drawable.font_online_finish);

            // If this font matches the configured candidate font, every cached row's marker is
            // hidden first, so only this row shows it.
            if (SettingsManager.getInstance().getCandFontFileName().equals(item.fontName)) {
                setChooseInvisible();
                holder.chooseIconView.setVisibility(View.VISIBLE);
                chooseViewHolder = holder;
            }
        }
        return view;
    }

    protected void showError() {
        // Sends error code -4 to the owning handler. Both click paths call this when the network
        // is unavailable.
        handler.obtainMessage(-4)
                .sendToTarget();
    }

    /**
     * Parses a JSON array string and takes its first element as the preview URL. For example,
     * ["a.png","b.png"] yields "a.png", while an empty array or a JSONException yields null.
     */
    private String getPicUrl(String arrayStr) {
        String url = null;
        try {
            JSONArray action = new JSONArray(arrayStr);
            if (action.length() > 0)
                url = (String) action.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Recycles each bitmap still held and not yet recycled, then empties the map. Entries whose
     * references were cleared are skipped.
     */
    public void clearImageList() {
        if (bmpMap == null)
            return;

        for (String key : bmpMap.keySet()) {
            Bitmap bmp = bmpMap.get(key).get();
            if (bmp != null && !bmp.isRecycled())
                bmp.recycle();
        }

        bmpMap.clear();
    }

    /**
     * Shows the marker on the cached row at chooseViewHolderId and hides it on every other cached
     * row. The Integer key is unboxed, so positions compare by value. For example, with rows 0 to
     * 3 cached and id 2, only row 2 shows the marker. An uncached id leaves all markers hidden.
     */
    public void setChooseInvisible(int chooseViewHolderId) {
        Set<Integer> set = viewMap.keySet();
        for (Integer i : set) {
            View view = viewMap.get(i);
            if (view == null)
                continue;

            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null && chooseViewHolderId != i) {
                holder.chooseIconView.setVisibility(View.INVISIBLE);
            } else if (holder != null && chooseViewHolderId == i) {
                holder.chooseIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the marker on every cached row. The holder is read without a null check, since getView
     * tags each row it caches.
     */
    public void setChooseInvisible() {
        Set<Integer> set = viewMap.keySet();
        for (Integer i : set) {
            View view = viewMap.get(i);
            if (view == null)
                continue;

            ViewHolder holder = (ViewHolder) view.getTag();
            holder.chooseIconView.setVisibility(View.INVISIBLE);

        }
    }
}
