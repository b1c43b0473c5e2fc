/*
 * Shows one wallpaper category in a grid and turns a tapped wallpaper into a cropped custom-skin
 * image. When the "name" argument contains a fixed marker string, the fragment is in local mode:
 * loader 1 lists the device's JPEG and PNG images behind camera and gallery entries. Otherwise it
 * shows the "hotList" argument if that list is non-empty, or fetches the category over HTTP. A
 * camera shot (request 1), a gallery pick (request 4) or a local image found through loader 2 goes
 * to the crop screen (request 2), then to the preview (request 3), whose result finishes the host
 * activity. A back-to-top button fades in once the grid scrolls past a threshold, and Picasso
 * loads pause while the grid is flung.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.animation.AnimatorSet;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.CustomSkinPreviewActivity;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.media.CropImageActivity;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.activity.SkinWallPaperActivity;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.bean.WallPaperCategoryData;
import com.tencent.qqpinyin.skinstore.bean.WallPaperCategoryList;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseLazyFrament;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpRequest;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.manager.SkinRequests;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.DisplayUtil;
import com.tencent.qqpinyin.common.api.util.UriPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the cursor-loader callback for loader ids 1 and 2, as the click listener of the
 * back-to-top button and as the grid's item-click listener.
 */
public class SkinWallPaperFragment extends BaseLazyFrament
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private ImageView backToTopButton;

    /**
     * Sent as the "cata_id" request parameter and built into the request tag; onDestroy cancels
     * nothing when it is zero.
     */
    private int categoryId;
    private boolean isLocal;
    private Typeface typeface;
    /**
     * Tracks whether the button has been faded in, so the show and hide animations run only when
     * the state actually changes.
     */
    private boolean backToTopShown = false;
    /**
     * Preloaded items from the arguments; when non-empty in remote mode they are shown without any
     * network request.
     */
    public ArrayList<WallPaperCategoryData.WallPaperItem> wallPaperList;

    LoadingAndRetryManager loadingHelper;
    QuickAdapter<WallPaperCategoryData.WallPaperItem> adapter;
    private Activity activity;

    /**
     * Grid position that the last visible item must reach or pass before the back-to-top button
     * appears.
     */
    private int scrollThreshold;
    /**
     * Created in initData; it is null before then, which both scrollToTop and onDestroy check.
     */
    private Runnable scrollToTopTask;

    /**
     * Camera and gallery labels are passed to the placeholder items at grid positions 0 and 1, and
     * convert compares each item's provider against them.
     */
    private String cameraLabel;
    private String galleryLabel;
    /**
     * Set only when the camera is launched; read again after a successful crop and then deleted.
     */
    private Uri imageUri;
    /**
     * Holds the camera's target file or the path of the picked gallery image until the matching
     * activity result arrives.
     */
    private String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getInt("id");
            String name = args.getString("name");
            // Local mode needs a non-empty name that contains the marker, so a missing name always
            // gives remote mode.
            isLocal = !TextUtils.isEmpty(name) && name.contains("本地");
            // For example, in remote mode the button appears once item 12 or later is the last
            // visible one; local mode waits until item 24.
            scrollThreshold = isLocal ? 24 : 12;
            // May be null; loadWallPapers treats a null list as empty and falls through to the
            // network request.
            wallPaperList = args.getParcelableArrayList("hotList");
        }

        // Read in onCreate so both labels exist before initData builds the adapter whose convert
        // compares against them.
        cameraLabel = getString(R.string.skin_wallPaper_camera);
        galleryLabel = getString(R.string.skin_wallPaper_gallery);
    }

    @Override
    protected final View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_skin_wallpaper, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gv_skin_wallpaper);
        // Only local mode forces three columns; remote mode keeps the column count from the
        // layout.
        if (isLocal) {
            gridView.setNumColumns(3);
        }
        backToTopButton = (ImageView) rootView.findViewById(R.id.iv_back_to_top);

        // The button starts fully transparent; only showBackToTop makes it visible.
        backToTopButton.setAlpha(0f);
        return rootView;
    }

    @Override
    protected final void initData() {
        backToTopButton.setOnClickListener(this);

        // Resets the button state along with the scroll so the next scroll past the threshold
        // shows the button again.
        scrollToTopTask = new Runnable() {
            @Override
            public final void run() {
                if (gridView != null) {
                    backToTopButton.setAlpha(0f);
                    backToTopShown = false;
                    gridView.setSelection(0);
                }
            }
        };

        // The host must be a SkinWallPaperActivity, or this cast throws ClassCastException.
        typeface = ((SkinWallPaperActivity) getActivity()).getTypeface();

        adapter = new QuickAdapter<WallPaperCategoryData.WallPaperItem>(activity,
                R.layout.item_skin_wallpaper) {
            private int largeSize, smallSize;

            @Override
            protected final void init() {
                super.init();
                // Computed once per adapter. Local items are shown at the 120dp size and all
                // others at 179dp.
                largeSize = DensityUtils.dpToPx(context, 179.0F);
                smallSize = DensityUtils.dpToPx(context, 120.0F);
            }

            // Local items load localResId when it is non-zero, else the file at previewUrl. All
            // other items load previewUrl at the large size. Every request is tagged with the application
            // context, the same object the scroll listener hands to Picasso, so the two must stay
            // identical.
            @Override
            protected final void convert(AdapterHelper holder, WallPaperCategoryData.WallPaperItem bean,
                                         int position) {
                // 加载图片
                holder.setImageRequest(R.id.iv_skin_wallpaper_img, bean.isLocal ?
                        bean.localResId != 0 ?
                                Picasso.with(context).load(bean.localResId)
                                        .config(Bitmap.Config.RGB_565)
                                        .resize(smallSize, smallSize).centerInside()
                                        .placeholder(R.drawable.picture_loading_square)
                                        .error(R.drawable.picture_loading_square)
                                        .tag(context.getApplicationContext()) :
                                Picasso.with(context).load(new File(bean.previewUrl))
                                        .config(Bitmap.Config.RGB_565).resize(smallSize, smallSize)
                                        .centerInside().placeholder(R.drawable.picture_loading_square)
                                        .error(R.drawable.picture_loading_square)
                                        .tag(context.getApplicationContext()) :
                        Picasso.with(context).load(bean.previewUrl).config(Bitmap.Config.RGB_565)
                                .resize(largeSize, largeSize).centerInside().placeholder(R.drawable.picture_loading_square)
                                .error(R.drawable.picture_loading_square)
                                .tag(context.getApplicationContext()));

                // Camera and gallery placeholders are recognised only by a provider equal to one
                // of the two labels.
                boolean isCameraOrGallery = false;
                try {
                    isCameraOrGallery = cameraLabel.equals(bean.provider) ||
                            galleryLabel.equals(bean.provider);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The container is shown only for the camera and gallery entries and hidden on
                // every wallpaper cell.
                holder.setVisible(R.id.ll_skin_wallpaper_container, isCameraOrGallery);

                // 如果是相机或相册则显示对应文字，否则显示壁纸 id
                String wallpaperName = bean.id + "";
                // Camera and gallery entries show fixed labels. Every other item shows its id,
                // converted to a string.
                if (cameraLabel.equals(bean.provider)) {
                    wallpaperName = SkinStoreConstants.DefaultLabels.CAMERA_LABEL;
                } else if (galleryLabel.equals(bean.provider)) {
                    wallpaperName = SkinStoreConstants.DefaultLabels.GALLERY_LABEL;
                }

                // The description line always shows the provider, even on the placeholder entries.
                holder.setTypeface(R.id.tv_skin_wallpaper_name, typeface);
                holder.setText(R.id.tv_skin_wallpaper_name, wallpaperName);
                holder.setText(R.id.tv_skin_wallpaper_desc, bean.provider);
            }
        };

        // The item listener depends on the adapter order; in local mode positions 0 and 1 are
        // always the two placeholders.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // 设置滑动监听，以加载图片
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Idle and touch-scroll both resume image loading and re-check the button
                    // against the last visible position.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // scroll idle
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // touching the screen, but not scrolling
                        Picasso.with(SkinWallPaperFragment.this.activity)
                                .resumeTag(SkinWallPaperFragment.this.activity.getApplicationContext());

                        // An empty grid or a missing adapter always hides the button.
                        if (view == null || view.getAdapter() == null || view.getChildCount() <= 0) {
                            if (backToTopShown) {
                                hideBackToTop(backToTopButton);
                                backToTopShown = false;
                            }
                        } else if (view.getLastVisiblePosition() >= scrollThreshold) {
                            if (!backToTopShown) {
                                showBackToTop(backToTopButton);
                                backToTopShown = true;
                            }
                        } else {
                            if (backToTopShown) {
                                hideBackToTop(backToTopButton);
                                backToTopShown = false;
                            }
                        }
                        break;

                    // Only a fling pauses loading, so image requests queued during a fast scroll
                    // wait until the grid settles or is touched.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // the list is given a 'fling' gesture
                        Picasso.with(SkinWallPaperFragment.this.activity)
                                .pauseTag(SkinWallPaperFragment.this.activity.getApplicationContext());
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Wraps the grid so it can be swapped for a loading view, an empty view or a retry view.
        loadingHelper = LoadingAndRetryManager.create(gridView, new LoadingAndRetryCallback() {

            @Override
            public final int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public final int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public final int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public final void onRetryViewCreated(View emptyView) {
                ImageView iv_empty = (ImageView) emptyView.findViewById(R.id.iv_empty);
                TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);
                Picasso.with(emptyView.getContext()).load(R.drawable.ic_skin_no_wifi).into(iv_empty);
                tv_empty.setText(R.string.skin_tip_retry);

                // Tapping anywhere on the retry view calls loadWallPapers again, and that call can
                // still choose local, preloaded or network data.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWallPapers();
                    }
                });
            }
        });

        // The first load runs as soon as the grid, adapter and loading helper are all set up.
        loadWallPapers();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        Uri baseUri;
        String[] projection, selectionArgs;
        String selection = null, sortOrder = null;
        // Id 1 lists every JPEG or PNG image, newest first, with a null projection so all columns
        // come back, including the display name read in onLoadFinished. Id 2 fetches one row, with
        // its _ID and DATA path, by image id.
        switch (id) {
            case 1: // load all jpeg and png pictures
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Images.Media.MIME_TYPE + "=? or " +
                        MediaStore.Images.Media.MIME_TYPE + "=?";
                selectionArgs = new String[]{"image/jpeg", "image/png"};
                sortOrder = "date_modified desc";
                projection = null;
                break;

            case 2: // load picture by imageId
                // Id 2 needs non-null arguments; onItemClick always supplies a bundle holding
                // "imageId".
                int imageId = args.getInt("imageId");
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA};
                selection = MediaStore.Images.Media._ID + "=?";
                selectionArgs = new String[]{"" + imageId};
                break;

            // Any other id produces a loader with a null URI.
            default:
                baseUri = null;
                projection = null;
                selection = null;
                sortOrder = null;
                selectionArgs = null;
                break;
        }
        return new CursorLoader(activity, baseUri, projection, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Loader 1 fills the local grid; loader 2 answers a single image lookup started from
        // onItemClick.
        switch (loader.getId()) {
            case 1:
                loadingHelper.showContent();
                // 本地壁纸
                List<WallPaperCategoryData.WallPaperItem> itemList;
                // A non-empty result gives camera, gallery, then one item per image row, so the
                // first image sits at grid position 2.
                if (cursor != null && cursor.moveToFirst()) {
                    // 有数据，则展示
                    itemList = new ArrayList<>();

                    // 创建相机选项
                    WallPaperCategoryData.WallPaperItem item = new WallPaperCategoryData.WallPaperItem(cameraLabel);
                    item.isLocal = true;
                    itemList.add(item);

                    // 创建相册选项
                    item = new WallPaperCategoryData.WallPaperItem(galleryLabel);
                    item.isLocal = true;
                    itemList.add(item);

                    if (cursor.moveToFirst()) {
                        // These indices rely on loader 1's null projection, which returns all
                        // columns.
                        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

                        do {
                            int imageId = cursor.getInt(idIndex);
                            String imagePath = cursor.getString(pathIndex);
                            String imageName = cursor.getString(nameIndex);
                            // Each device image becomes a local item, so it is drawn at the
                            // small size in convert.
                            item = new WallPaperCategoryData.WallPaperItem(
                                    imageId, imageName, imagePath);
                            item.isLocal = true;
                            itemList.add(item);
                        } while (cursor.moveToNext());
                    }

                    // replaceAll swaps out the whole list, so a reload does not append duplicates.
                    adapter.replaceAll(itemList);
                } else {
                    // 没有数据，则显示相机和相册选项
                    itemList = new ArrayList<>();
                    WallPaperCategoryData.WallPaperItem item = new WallPaperCategoryData.WallPaperItem(cameraLabel);
                    item.isLocal = true;
                    itemList.add(item);
                    item = new WallPaperCategoryData.WallPaperItem(galleryLabel);
                    item.isLocal = true;
                    itemList.add(item);
                    adapter.replaceAll(itemList);
                }
                break;

            case 2:
                // The image path from the DATA column goes straight to cropping.
                if (cursor != null && cursor.moveToFirst()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cropImageFromPath(imagePath);
                } else {
                    // A null cursor or an empty result, for example an image deleted since the
                    // grid was filled, gives this toast.
                    showToast("Image doesn't exist!");
                }
                break;
        }

        // The cursor stays open here; the loader owns it and closes it itself.
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    @Override
    public void onDestroy() {
        // Removes any posted scroll-to-top task so it does not run against a destroyed view.
        if (gridView != null && scrollToTopTask != null) {
            gridView.removeCallbacks(scrollToTopTask);
        }

        // Local mode destroys both loader ids it may have started. Remote mode cancels by tag, so
        // this string must equal the tag built in loadWallPapers.
        if (isLocal) {
            getLoaderManager().destroyLoader(1);
            getLoaderManager().destroyLoader(2);
        } else {
            // 取消请求
            if (categoryId != 0) {
                SkinRequests.cancelRequests(new String[]{
                        "http://config.example/custom_skin/manage2/bizhi_list_by_cata?q=" + categoryId});
            }
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isLocal) {
            // Positions 0 and 1 match the camera and gallery entries that onLoadFinished always
            // puts first.
            if (position == 0) {
                // 点击相机，打开相机进行拍摄，拍摄完成裁切壁纸
                if (com.tencent.qqpinyin.skinstore.util.StorageUtils.isExternalStorageMounted()) {
                    // The photo goes to the public Downloads directory, named by the current time
                    // in milliseconds with a ".jpg" suffix, so each shot gets a new file.
                    String cameraImageDir = com.tencent.qqpinyin.skinstore.util.StorageUtils.isExternalStorageMounted() ?
                            Environment
                                    .getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                            : null;
                    // 图片存储路径
                    this.imagePath = cameraImageDir + File.separator + System.currentTimeMillis() + ".jpg";
                    File imageDir = new File(cameraImageDir);
                    // Creates the directory if it is missing, so the camera app has somewhere to
                    // write the file.
                    if (!imageDir.isDirectory()) {
                        imageDir.mkdirs();
                    }

                    try {
                        // The camera writes to imageUri; case 1 of onActivityResult then crops the
                        // same file through imagePath.
                        imageUri = Uri.fromFile(new File(this.imagePath));
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intentCamera.putExtra("return-data", true);
                        startActivityForResult(intentCamera, 1);
                        SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 18);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("SD卡已移除或不可用");
                }
            } else if (position == 1) {
                // 点击相册，打开相册进行选择，选择完成裁切壁纸
                try {
                    SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 144);
                    // The picked image comes back as request 4, and onActivityResult turns it into
                    // a path.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.gallery_disable_tips);
                }
            } else {
                // 其余壁纸，通过photoId从相册查找到指定的photo，然后裁切壁纸
                WallPaperCategoryData.WallPaperItem item = (WallPaperCategoryData.WallPaperItem) parent.getAdapter().getItem(position);

                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("imageId", item.id);
                    getLoaderManager().restartLoader(2, bundle, this);
                }
                // report
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 17);
            }
        } else {
            // A remote item goes straight to cropping; its id and provider ride along as extras.
            WallPaperCategoryData.WallPaperItem item =
                    (WallPaperCategoryData.WallPaperItem) (parent.getAdapter().getItem(position));

            String wallPaperId = String.valueOf(item.id);
            String wallPaperProvider = item.provider;

            // 跳转壁纸裁切页进行裁切
            Intent intent;
            intent = new Intent(getActivity(), CropImageActivity.class);
            intent.setType("image/*");
            // When the explicit intent resolves, the copy below gets the first match as its
            // component; otherwise the original intent is started unchanged. Both use request 2.
            List<ResolveInfo> list = getActivity().getPackageManager().
                    queryIntentActivities(intent, 0);

            // The crop aspect ratio comes from the screen size, so the cropped image matches the
            // keyboard's display proportions.
            Point cropSize = computeCropSize(getActivity());
            intent.putExtra("aspectX", cropSize.x);
            intent.putExtra("aspectY", cropSize.y);
            intent.putExtra("scale", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);
            intent.putExtra("wallpaper_id", wallPaperId);
            intent.putExtra("wallpaper_provider", wallPaperProvider);

            Intent i = new Intent(intent);
            if (list.size() > 0) {
                ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(
                        res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, 2);
            } else {
                startActivityForResult(intent, 2);
            }
            // report
            SettingProcessBroadcastReceiver.sendSettingBroadcast(
                    QQPYInputMethodApplication.getAppContext(), 66);
        }
    }

    /**
     * Passes the same file URI as both the intent data and EXTRA_OUTPUT, then waits for the crop
     * as request 2. A null path makes new File throw NullPointerException, which is caught here
     * and shown as a toast.
     */
    private void cropImageFromPath(String imagePath) {
        try {
            Uri intentUri = Uri.fromFile(new File(imagePath));
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.setType("image/*");
            intent.setData(intentUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, intentUri);

            Point cropSize = computeCropSize(getActivity());
            intent.putExtra("aspectX", cropSize.x);
            intent.putExtra("aspectY", cropSize.y);
            intent.putExtra("scale", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);

            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("制作皮肤 图片剪切失败 错误编码");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes: 1 is the camera, 2 the crop, 3 the preview and 4 the gallery picker.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    cropImageFromPath(imagePath);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Intent intentPreview = new Intent(getActivity(),
                                CustomSkinPreviewActivity.class);
                        // Copies every extra and the data URI of the crop result into the preview
                        // intent, so a remote crop's wallpaper id and provider reach the preview.
                        intentPreview.putExtras(intent);
                        intentPreview.setData(intent.getData());
                        intentPreview.putExtra("image_uri", imageUri);
                        startActivityForResult(intentPreview, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 清除缓存
                    if (imageUri != null) {
                        FileUtils.deleteQuietly(imageUri.getPath());
                    }
                }
                break;
            case 3:
                // Whatever the preview returns, including a cancel, is passed to the host
                // activity, which then finishes.
                getActivity().setResult(resultCode);
                getActivity().finish();
                break;

            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // Gallery results pass three checks in order: SD card present, enough space,
                    // then a non-empty path. The first failure shows a toast and stops before
                    // cropping.
                    imagePath = UriPathUtils.getPickedImagePath(getActivity(),
                            intent);

                    if (!StorageUtils.isSdCardExist()) {
                        showToast(R.string.exp_sdcard_not_found_fav);
                        return;
                    }

                    if (!StorageUtils.hasEnoughSpace()) {
                        showToast(R.string.exp_sdcard_not_enough);
                        return;
                    }

                    if (TextUtils.isEmpty(imagePath)) {
                        showToast(R.string.skin_photo_not_found);
                        return;
                    }

                    cropImageFromPath(imagePath);
                }
                break;

        }
    }

    /**
     * Both display dimensions go to DisplayUtil together, and the results are truncated to ints
     * for use as the crop's aspect x and y.
     */
    private static Point computeCropSize(Context context) {
        Point point = new Point();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        point.x = (int) DisplayUtil.getScreenWidth(widthPixels, heightPixels);
        point.y = (int) DisplayUtil.getScreenHeight(widthPixels, heightPixels);
        return point;
    }

    private void loadWallPapers() {
        // Local mode shows the grid at once and starts loader 1; if that loader already exists,
        // LoaderManager reuses it and delivers its current cursor.
        if (isLocal) {
            loadingHelper.showContent();
            getLoaderManager().initLoader(1, getArguments(), this);
        } else if (!ListUtils.isEmpty(wallPaperList)) {
            loadingHelper.showContent();

            adapter.replaceAll(wallPaperList);
        } else {
            // onStart shows the loading view, and success shows either the content or the empty
            // view. Failures show the retry view, with the no-wifi text when offline, except
            // cancellation, such as the one from onDestroy, which leaves the view as it is.
            HttpCallback<WallPaperCategoryList> callback = new HttpCallback<WallPaperCategoryList>() {
                @Override
                public void onSuccess(WallPaperCategoryList data) {

                    if (ListUtils.isNotEmpty(data.items)) {
                        loadingHelper.showContent();

                        adapter.replaceAll(data.items);
                    } else {
                        loadingHelper.showEmpty();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    loadingHelper.showLoading();
                }

                @Override
                public void onFailure(AppException ae) {
                    if (ae.type != AppException.ErrorType.CANCEL) {
                        if (ae.type == AppException.ErrorType.OFFLINE) {
                            loadingHelper
                                    .showRetry(R.string.skin_tip_no_wifi);
                        } else {
                            loadingHelper.showRetry();
                        }
                    }
                }
            };

            // The tag is the base URL with the category id appended, for example id 5 gives
            // "...q=5", which is the string onDestroy cancels.
            Integer id = categoryId;
            List<KeyValue> params = new ArrayList<>();
            KeyValue param = new KeyValue();
            param.setKey("cata_id");
            param.setValue(id);
            params.add(param);
            HttpRequest<WallPaperCategoryList> request = new HttpRequest<>(
                    "http://config.example/custom_skin/manage2/bizhi_list_by_cata?q=", params);
            request.setTag("http://config.example/custom_skin/manage2/bizhi_list_by_cata?q=" + id);
            request.setCallback(callback);
            RequestManager.getInstance().addRequest(request.build());
        }
    }

    private void scrollToTop() {
        if (gridView != null && scrollToTopTask != null) {
            // Posting defers the jump to the grid's message queue instead of running it at once.
            gridView.post(scrollToTopTask);
        }
    }


    @Override
    protected final void onInvisible() {
        // Whenever the page becomes invisible after its view exists, the grid is queued to return
        // to the top.
        if (isViewCreated) {
            scrollToTop();
        }

        super.onInvisible();
    }

    @Override
    protected final void onVisible() {
        if (isViewCreated) {
            if (isVisible) {
                if (isLoadPending) {
                    // A load is retried on becoming visible only when the view exists, the
                    // fragment is visible, the inherited isLoadPending flag is set and the adapter
                    // is still empty.
                    if (adapter != null && adapter.getCount() == 0) {
                        loadWallPapers();
                    }
                }
            }
        }
        super.onVisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_back_to_top == id) {
            // Hides the button with its animation before the jump; scrollToTopTask then also
            // zeroes the alpha and clears the flag.
            if (backToTopShown) {
                hideBackToTop(backToTopButton);
                backToTopShown = false;
            }

            scrollToTop();
        }
    }

    private static void showBackToTop(View backToTop) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000L);

        ViewGroup parent = (ViewGroup) backToTop.getParent();
        // endY is the distance from the button's top edge to the bottom of its parent; for
        // example, a parent 1000 px tall and a top of 900 gives 100.
        int endY = parent.getHeight() - backToTop.getTop();

        int startY = endY;

        // Over one second the button fades in while sliding up from endY to its laid-out position.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(backToTop, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(backToTop, "translationY", startY, 0f));

        animatorSet.start();
    }

    private static void hideBackToTop(View backToTop) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000L);

        ViewGroup parent = (ViewGroup) backToTop.getParent();
        int endY = parent.getHeight() - backToTop.getTop();

        int startY = 0;

        // Mirror of showBackToTop: the button fades out while sliding down from its position by
        // endY, off the bottom of the parent.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(backToTop, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(backToTop, "translationY", startY, endY));

        animatorSet.start();
    }
}
