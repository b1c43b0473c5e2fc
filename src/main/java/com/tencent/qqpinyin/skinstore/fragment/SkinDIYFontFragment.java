/*
 * Lists downloadable keyboard fonts in a six-column grid, with a built-in default entry always
 * placed first. Tapping an entry either resets the font or fetches its zip archive, extracts it
 * and hands the font and ini paths to the hosting activity. Before downloading, a copy already on
 * disk is reused if it is larger than 1 KB and its saved download version is at least the item's
 * version. While a download runs, fontLoading blocks further downloads, and the adapter items
 * carry the progress state: supportsThreeD marks the item that is loading, itemLevel holds its
 * percentage and enabled marks the selected font. skinCategory, taken from saved state or the
 * fragment arguments, picks the layout and which statistics event is recorded.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.bitmap.BitmapFilter;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.fragment.callback.SkinDiyView;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.keyboard.SkinLoader;
import com.tencent.qqpinyin.skinstore.view.ImageOptionsBuilder;
import com.tencent.qqpinyin.skinstore.widge.DonutProgress;
import com.tencent.qqpinyin.skinstore.widge.GridSpacingDecoration;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinDIYFontFragment extends BaseFragment implements View.OnClickListener, CheckableView {
	/**
	 * Application context, used for image loading, requests and resources so that callbacks do not
	 * hold the activity.
	 */
	Context appContext;

	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private BaseRecyclerAdapter<SkinDIYData.SkinDIYItem> adapter;

	private SkinDiyView fontCallback;
	private int skinCategory;

	private GradientDrawable gradientBackground;
	/**
	 * True from the start of a download or extraction until it finishes or fails; while it is
	 * true, downloadFont ignores new requests.
	 */
	private boolean fontLoading;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fontCallback = (SkinDiyView) activity;
		appContext = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// On first creation the category comes from the fragment arguments; a missing key or
			// missing Bundle leaves it at 0.
			savedInstanceState = getArguments();
		}
		if (savedInstanceState != null) {
			skinCategory = savedInstanceState.getInt("skin_category", 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("skin_category", skinCategory);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Category 1 uses the font-color layout; every other value uses the plain font layout.
		int layoutId = skinCategory == 1 ?
				R.layout.fragment_skin_diy_font_color : R.layout.fragment_skin_diy_font;
		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = $(view, R.id.rv_skin_diy_font);
		AutoLayoutResolver.applyAdaptive(recyclerView, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		int radiusSize = AutoLayoutResolver.scaleHeight(60.0f);
		int boundSize = AutoLayoutResolver.scaleHeight(108.0f);
		int solidSize = AutoLayoutResolver.scaleHeight(100.0f);
		int insetSize = AutoLayoutResolver.scaleHeight(4.0f);

		gradientBackground = new GradientDrawable();
		gradientBackground.setCornerRadius(radiusSize);
		gradientBackground.setColor(0x40000000);
		gradientBackground.setSize(boundSize, boundSize);

		layoutManager = new GridLayoutManager(activity, 6, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new BaseRecyclerAdapter<SkinDIYData.SkinDIYItem>() {

			private Drawable loadingDrawable;

			@Override
			protected void init() {
				super.init();
				ImageOptionsBuilder builder = new ImageOptionsBuilder();
				builder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				builder.setBackgroundColor(0x1A000000);
				builder.setStrokeWidth(1.0f);
				builder.setCornerRadius(radiusSize);
				builder.setRounded(true);
				BitmapFilter filter = builder.build();
				Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_skin_diy_loadding);
				loadingDrawable = new BitmapDrawable(appContext.getResources(),
						filter.process(bitmap));
			}

			@Override
			public void convert(final CommonViewHolder helper, final SkinDIYData.SkinDIYItem item, final int position) {
				View view = helper.getItemView();
				AutoLayoutResolver.applyAdaptive(view, false);
				final ImageView imageView = (ImageView) helper.findView(R.id.iv_skin_diy_key);
				// Two keyed tags carry the item and its adapter position to onClick; the plain tag
				// set below holds the Glide target.
				imageView.setTag(R.id.iv_skin_diy_checked, item);
				imageView.setTag(R.id.iv_skin_diy_key, position);
				// itemKind 0 items are remote fonts loaded by URL. Other kinds, such as the
				// default entry added below, use drawables they already hold.
				if (item.itemKind == 0) {
					final Drawable d = createDefaultDrawable(boundSize, radiusSize, insetSize);
					CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
						@Override
						public void onLoadCleared(Drawable placeholder) {
							// Each target compares itself with the view's current tag. A recycled
							// view that has since been bound to another item therefore ignores
							// stale Glide callbacks.
							if (equals((CustomTarget) imageView.getTag())) {
								DeprecatedViewHelper.setBackground(imageView, null);
								imageView.setImageDrawable(placeholder);
							}
						}

						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
							if (equals((CustomTarget) imageView.getTag())) {
								if (resource == null) {
									return;
								}
								DeprecatedViewHelper.setBackground(imageView, d);
								imageView.setImageDrawable(createRoundedDrawable(resource));
							}
						}

						private Drawable createRoundedDrawable(Bitmap bitmap) {
							Resources resources = appContext.getResources();
							BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);

							GradientDrawable backgroundDrawable = new GradientDrawable();
							backgroundDrawable.setCornerRadius(radiusSize);
							backgroundDrawable.setColor(0x40000000);
							backgroundDrawable.setSize(solidSize, solidSize);

							// The translucent rounded layer is drawn over the bitmap, giving a
							// darkened face for the pressed state of the selector.
							Drawable[] layers = new Drawable[]{drawable, backgroundDrawable};
							LayerDrawable layerDrawable = new LayerDrawable(layers);

							return DrawableFactory.createPressedSelector(drawable, layerDrawable);
						}
					};
					imageView.setTag(target);
					BorderTransformation transformation = new BorderTransformation(1.0f, 0x0D000000);
					Glide.with(appContext)
							.asBitmap()
							.load(item.iconUrl)
							.transform(transformation)
							.placeholder(loadingDrawable)
							.error(loadingDrawable)
							.into(target);
					DonutProgress pbLoading = (DonutProgress) helper.findView(R.id.pb_loadding);
					// supportsThreeD marks the item currently downloading. It shows the progress
					// ring with itemLevel as a percentage and keeps the view pressed so the
					// darkened face is shown.
					if (item.supportsThreeD) {
						pbLoading.setVisibility(View.VISIBLE);
						pbLoading.setProgress(item.itemLevel);
						imageView.setPressed(true);
					} else {
						imageView.setPressed(false);
						pbLoading.setVisibility(View.GONE);
					}
				} else {
					DeprecatedViewHelper.setBackground(imageView, item.previewDrawable);
					imageView.setImageDrawable(item.defaultDrawable);
					DonutProgress pbLoading = (DonutProgress) helper.findView(R.id.pb_loadding);
					pbLoading.setVisibility(View.GONE);
					imageView.setPressed(false);
				}
				// Each bind resets the click listener to this fragment, so every cell routes taps
				// to onClick.
				helper.setVisible(R.id.iv_skin_diy_new, item.isInFlagPeriod());
				helper.setOnClickListener(R.id.iv_skin_diy_key, SkinDIYFontFragment.this);
				helper.setVisible(R.id.iv_skin_diy_checked, item.enabled);
			}

			@Override
			public int getLayoutId(int viewType) {
				return R.layout.item_skin_diy_key_style;
			}
		};
		int oddSpacing = AutoLayoutResolver.scaleHeight(8.0f);
		GridSpacingDecoration decoration = GridSpacingDecoration.builder()
				.setHorizontalSpacing(oddSpacing)
				.setVerticalSpacing(oddSpacing)
				.setIncludeEdge(false).build();
		recyclerView.addItemDecoration(decoration);
		recyclerView.setAdapter(adapter);

		List<SkinDIYData.SkinDIYItem> items = SkinDiyDataManager.getInstance(getActivity()).getFontItems();
		// The default entry has kind 1 and starts selected. It is inserted at index 0 when the
		// manager returns items; otherwise it becomes the only item of a new list.
		if (CollectionUtils.isNotEmpty(items)) {
			Drawable defaultDrawable = createDefaultDrawable(boundSize, radiusSize, insetSize);
			Drawable itemDrawable = createItemDrawable(R.drawable.ic_skin_diy_font_default,
					solidSize, radiusSize);
			SkinDIYData.SkinDIYItem item = new SkinDIYData.SkinDIYItem(defaultDrawable, itemDrawable, 1);
			item.enabled = true;
			items.add(0, item);
		} else {
			items = new ArrayList<>();
			Drawable defaultDrawable = createDefaultDrawable(boundSize, radiusSize, insetSize);
			Drawable itemDrawable = createItemDrawable(R.drawable.ic_skin_diy_font_default,
					solidSize, radiusSize);
			SkinDIYData.SkinDIYItem item = new SkinDIYData.SkinDIYItem(defaultDrawable, itemDrawable, 1);
			item.enabled = true;
			items.add(item);
		}
		adapter.setData(items);
	}

	private Drawable createItemDrawable(int defaultIcon, int solidSize, int radius) {
		// Pairs the bare icon with a copy covered by a 20% black rounded square, for the pressed
		// state.
		Drawable defaultDrawable = ContextCompat.getDrawable(getActivity(), defaultIcon);

		GradientDrawable defaultBackground = new GradientDrawable();
		defaultBackground.setCornerRadius(radius);
		defaultBackground.setColor(0x33000000);
		defaultBackground.setSize(solidSize, solidSize);

		Drawable[] layers = new Drawable[]{defaultDrawable, defaultBackground};
		final LayerDrawable layered = new LayerDrawable(layers);
		return DrawableFactory.createPressedSelector(defaultDrawable, layered);
	}

	/**
	 * In design units, the 108-unit rounded square inset by 4 on every side leaves a 100-unit
	 * face, the same as solidSize used for the item faces.
	 */
	final Drawable createDefaultDrawable(int boundSize, int radiusSize, int insetSize) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(0x26969CA6);
		d.setCornerRadius(radiusSize);
		d.setShape(GradientDrawable.RECTANGLE);
		d.setStroke(1, 0x0D000000);
		d.setSize(boundSize, boundSize);
		return new InsetDrawable(d, insetSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_skin_diy_key: {
			SkinDIYData.SkinDIYItem item =
					(SkinDIYData.SkinDIYItem) v.getTag(R.id.iv_skin_diy_checked);
			// enabled marks the current selection, so tapping the selected font does nothing.
			if (item.enabled) {
				return;
			}
			if (skinCategory == 1) {
				ThemeStatistics.getInstance().recordColorFontShow(String.valueOf(item.itemId), item.itemName);
			} else {
				ThemeStatistics.getInstance().recordDiyFontShow(String.valueOf(item.itemId), item.itemName);
			}
			int position = (int) v.getTag(R.id.iv_skin_diy_key);

			// A nonzero itemId goes through download or extraction. Otherwise the font is reset at
			// once and the selection moves without touching the network.
			if (item.itemId != 0) {
				downloadFont(getActivity(), item, position);
			} else {
				fontCallback.setIsFontLoadding(true);
				if (fontCallback != null) {
					fontCallback.resetFont();
				}
				selectItem(item, position);
				fontCallback.setIsFontLoadding(false);
			}
		}
			break;
		}
	}

	private void selectItem(SkinDIYData.SkinDIYItem item, int position) {
		// Only itemKind 0 changes the selection. Other types return without any change.
		if (item == null || item.itemKind != 0) {
			return;
		}
		List<SkinDIYData.SkinDIYItem> skinDIYItems = adapter.getData();
		int i = 0;
		for (SkinDIYData.SkinDIYItem comm : skinDIYItems) {
			// Picking item id 0 also clears any progress ring that is still showing.
			if (item.itemId == 0) {
				comm.supportsThreeD = false;
				comm.itemLevel = 0;
			}
			// Selection follows the adapter position, not the item id, so the position tag must
			// match the current data order.
			comm.enabled = i == position;
			++i;
		}
		adapter.notifyDataSetChanged();
	}

	private void downloadFont(final Context context,
							  final SkinDIYData.SkinDIYItem item, final int position) {
		if (fontLoading) {
			return;
		}
		fontCallback.setIsFontLoadding(true);
		final String url = item.zipUrl;
		final String skinDir =
				SkinLoader.getSkinDirectory(context, 2, item.itemId);
		final String ttfPath = skinDir + File.separator + item.itemId + ".zip";
		final File file = new File(ttfPath);
		// Example: a saved version of 3 and an item version of 3 reuse the archive; an item
		// version of 4 forces a fresh download.
		long version = SkinDiyDataManager.getInstance(appContext).getDownloadVersion(item.itemId, 2);
		// Reuse the archive already on disk when it is complete and not older than the item
		if (file.exists() && file.length() > 1024 && version >= item.version) {
			new HttpAsyncTask<String, Integer, Pair<String, String>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					fontLoading = true;
				}

				@Override
				protected Pair<String, String> doInBackground(String... params) {
					String filePath = params[0];
					String iniPath = SkinLoader
							.extractSkinAndFindIni(skinDir, filePath, 2);
					return Pair.create(filePath, iniPath);
				}

				@Override
				protected void onPostExecute(Pair<String, String> fileHeader) {
					super.onPostExecute(fileHeader);
					if (fontCallback != null && fileHeader != null) {
						fontCallback.setFontInfo(item.itemId, fileHeader.first, fileHeader.second);
					}
					fontLoading = false;
					// selectItem changes the selection only for itemKind 0 items.
					selectItem(item, position);
					fontCallback.setIsFontLoadding(false);
				}
			}.execute(ttfPath);
		} else {
			Request<FileEntity> request = new Request<>(appContext, url);
			// The request is tagged with its URL and sent once with no retry. A failure goes to
			// onError, which clears the progress state.
			request.addHeader("Cache-Control", "no-cache");
			request.setTag(url);
			request.setRetryEnabled(false);
			request.setFromCache(true);
			FileResponseHandler handler = new FileResponseHandler() {

				@Override
				public void onResult(FileEntity entity) {
					onFileLoaded((FileEntity) entity);
				}

				@Override
				public FileEntity parseResult(FileEntity orgExtra) throws AppException {
					FileEntity entity = (FileEntity) orgExtra;
					return prepareEntity(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
					markItemLoading(item);
				}

				// Extracts the downloaded archive inside parsing and stores (archive path, ini
				// path) in header before the base handler finishes the entity.
				public FileEntity prepareEntity(FileEntity entity) throws AppException {
					String iniPath = SkinLoader
							.extractSkinAndFindIni(skinDir, entity.data, 2);
					entity.header = Pair.create(entity.data, iniPath);
					return (FileEntity) super.parseResult(entity);
				}

				@Override
				public void onProgress(int seq, int curSize, int totalSize) {
					super.onProgress(seq, curSize, totalSize);
					// The product is taken as a long so large byte counts do not overflow; for
					// example, 512 of 2048 bytes gives 25.
					int progress = (int) (((long) curSize * 100) / totalSize);
					updateProgress(progress);
				}

				public void onFileLoaded(FileEntity entity) {
					// The download version is saved only when extraction produced a header, so a
					// failed extraction leaves the cache check failing and the next tap downloads
					// again.
					if (fontCallback != null && entity.header != null) {
						fontCallback.setFontInfo(item.itemId, entity.header.first, entity.header.second);
						SkinDiyDataManager.getInstance(appContext)
								.saveDownloadVersion(item.itemId, 2, item.version);
					}
					markItemLoaded(item);
					fontCallback.setIsFontLoadding(false);
				}

				@Override
				public void onError(AppException error) {
					fontLoading = false;
					// On failure every progress ring is cleared, but the selection stays as it
					// was.
					for (SkinDIYData.SkinDIYItem comm : adapter.getData()) {
						comm.supportsThreeD = false;
						comm.itemLevel = 0;
					}
					adapter.notifyDataSetChanged();
					fontCallback.setIsFontLoadding(false);
				}
			};
			handler.setDownloadPath(skinDir + File.separator + item.itemId + ".zip");
			request.setCallback(handler);
			RequestManager.getInstance().addRequest(request);
		}
	}

	/**
	 * Flags only the target item as loading with its progress at 0, and clears the flag on all
	 * others; fontLoading is set here, when the request starts.
	 */
	private void markItemLoading(SkinDIYData.SkinDIYItem item) {
		fontLoading = true;
		List<SkinDIYData.SkinDIYItem> skinDIYItems = adapter.getData();
		for (SkinDIYData.SkinDIYItem comm : skinDIYItems) {
			if (item.itemId == comm.itemId) {
				comm.supportsThreeD = true;
				comm.itemLevel = 0;
			} else {
				comm.supportsThreeD = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the downloaded item as the only selected one directly, so this path does not depend on
	 * itemKind the way selectItem does.
	 */
	private void markItemLoaded(SkinDIYData.SkinDIYItem item) {
		fontLoading = false;
		List<SkinDIYData.SkinDIYItem> skinDIYItems = adapter.getData();
		for (SkinDIYData.SkinDIYItem comm : skinDIYItems) {
			comm.supportsThreeD = false;
			if (item.itemId == comm.itemId) {
				comm.itemLevel = 0;
				comm.enabled = true;
			} else {
				comm.enabled = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void updateProgress(int progress) {
		// One progress value goes to whichever item is flagged as loading; every other item's
		// level is set to 0.
		List<SkinDIYData.SkinDIYItem> skinDIYItems = adapter.getData();
		for (SkinDIYData.SkinDIYItem comm : skinDIYItems) {
			if (comm.supportsThreeD) {
				comm.itemLevel = progress;
			} else {
				comm.itemLevel = 0;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setChecked(boolean checked) {

	}

	@Override
	public boolean isChecked() {
		return false;
	}
}
