/*
 * Shows the user's saved skins in a grid and lets the user pick skins in an edit mode and delete
 * them; the skin_type argument chooses between the user's works (1) and downloaded skins (any
 * other value). newInstance stores the type and onCreate reads it back. onViewCreated wraps the
 * grid in a loading/empty manager, and onActivityCreated builds the row adapter and scroll
 * listener, then starts a background load whose result fills the adapter and reports the count to
 * the host activity. Long press, click and the host's callbacks all read and flip per-item editing
 * and checked flags on the shared SkinSaveResult objects, while busy blocks clicks during a
 * built-in skin switch.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinMyActivity;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.view.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.tencent.qqpinyin.skinstore.fragment.callback.SkinMyHost;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;

public class SkinMyFragment extends BaseSkinSwitchFragment
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SkinMyActivity.EditModeListener {

	/**
	 * Created in onActivityCreated, so the click handlers, getSelectedCount and setEditMode all
	 * need that callback to have run first.
	 */
	QuickAdapter<SkinSaveResult> adapter;

	private GridView gridView;

	/**
	 * The attached activity, cast in onAttach; an activity that does not implement SkinMyHost
	 * fails there with a ClassCastException.
	 */
	SkinMyHost host;

	LoadingAndRetryManager loadRetryHelper;

	/**
	 * Stays 0 (downloads) when no arguments bundle is present; only the value 1 selects works in
	 * the load task and the empty view.
	 */
	private int skinType;

	private Context context;
	Activity activity;
	/**
	 * Kept in a field only so onDestroy can cancel it.
	 */
	private HttpAsyncTask<Integer, Integer, List<SkinSaveResult>> loadTask;

	/**
	 * True from onPreExecute to onPostExecute of the built-in skin switch task; while it is set,
	 * both click handlers return at once.
	 */
	boolean busy;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (SkinMyHost) activity;
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			skinType = bundle.getInt("skin_type", 0);
		}
	}

	/**
	 * The type travels in the arguments bundle, which survives fragment re-creation and is read
	 * back in onCreate.
	 */
	public static Fragment newInstance(Context context, int skinType) {
		Bundle bundle = new Bundle();
		bundle.putInt("skin_type", skinType);
		return instantiate(context, SkinMyFragment.class.getName(), bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		DeprecatedViewHelper.setBackground(container,new ColorDrawable(Color.WHITE));
		return inflater.inflate(R.layout.fragment_skin_my, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (GridView) view.findViewById(R.id.gv_skin_my);

		// The manager swaps the grid for a loading, empty or content view; the load task and the
		// delete pass choose which one is shown.
		loadRetryHelper = LoadingAndRetryManager.create(gridView, new LoadingAndRetryCallback() {

			@Override
			public final int emptyLayoutId() {
				return R.layout.fragment_skin_my_empty;
			}

			@Override
			public final int loadingLayoutId() {
				return R.layout.include_progress_loadding_dot;
			}

			@Override
			public final void onEmptyViewCreated(View empty) {
				super.onEmptyViewCreated(empty);
				ImageView iv = (ImageView) empty.findViewById(R.id.iv_empty);
				TextView tv = (TextView) empty.findViewById(R.id.tv_empty);
				int strId = R.string.skin_download_empty;
				int imgId = R.drawable.ic_skin_download_empty;
				// With skinType 1 the empty view shows the works text and image; any other type
				// keeps the download ones.
				if (skinType == 1) {
					strId = R.string.skin_product_empty;
					imgId = R.drawable.ic_skin_product_empty;
				}
				Picasso.with(getActivity()).load(imgId).into(iv);
				tv.setText(strId);
			}

			@Override
			public final void onRetryViewCreated(View c) {
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context is first set here and is then used by the adapter, the scroll listener, the
		// long-press vibration and the delete pass.
		context = getActivity();
		adapter = new QuickAdapter<SkinSaveResult>(context, R.layout.item_skin_my) {
			// 图片圆角
			private int cornerRadius;
			// 动画
			private Animation animation;

			protected void init() {
				super.init();
				// 6.5dp is turned into pixels once and shared by the corner transformation of
				// every row.
				cornerRadius = DensityUtils.dpToPx(context, 6.5f);
				// 动画
				animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
			}

			// Binds one recycled row; labels that do not apply are hidden rather than cleared, so
			// a reused row never shows a stale badge.
			@Override
			protected void convert(AdapterHelper h, SkinSaveResult item, int p) {
				// 皮肤名字
				h.setText(R.id.tv_skin_name, skinType == 0 ? item.name : "");
				h.setVisible(R.id.tv_skin_name, skinType == 0);
				// 编辑模式
				boolean edit = item.editing;
				// 是否选中
				boolean checked = item.editing && item.checked && !item.special;
				// 边框
				h.setImageResource(R.id.iv_skin_frame, checked ? R.drawable.bg_skin_blue_frame : R.drawable.bg_skin_gray_frame);
				// "选中"标签
				int checkImg = checked ? R.drawable.ic_skin_checked_label : R.drawable.ic_skin_unchecked_label;
				// The check label shows only in edit mode and never on special (built-in) skins,
				// which cannot be selected.
				h.setVisible(R.id.v_skin_my_check, edit && !item.special);
				h.setBackgroundRes(R.id.v_skin_my_check, checkImg);
				// 【使用中】标签
				boolean needUpdate = SkinMyFragment.this.containsSkin(String.valueOf(item.id));
				// 下面代码明确表达出当前皮肤“需要更新”状态优先于“使用中”状态
				boolean usedStatusNeedShow = needUpdate || item.inUse;
				if (needUpdate) {
					h.setText(R.id.tv_skin_used, context.getResources().getString(R.string.skin_need_update));
					h.setBackgroundRes(R.id.tv_skin_used, R.drawable.bg_skin_used_red_shape);
				} else if (item.inUse) {
					h.setText(R.id.tv_skin_used, context.getResources().getString(R.string.skin_used));
					h.setBackgroundRes(R.id.tv_skin_used, R.drawable.bg_skin_used_blue_shape);
				}
				// When neither status applies the label keeps old text from a recycled row, but it
				// is hidden here.
				h.setVisible(R.id.tv_skin_used, usedStatusNeedShow);
				// 图片
				if (!TextUtils.isEmpty(item.imagePath)) {
					// Every request is tagged with the application context so the scroll listener
					// can pause or resume all of them in one call; RGB_565 uses two bytes per
					// pixel instead of four.
					RequestCreator builder = Picasso.with(context)
							.load(new File(item.imagePath))
							.placeholder(R.drawable.picture_loading_round)
							.error(R.drawable.picture_loading_round)
							.config(Bitmap.Config.RGB_565)
							.tag(context.getApplicationContext())
							.transform(new RoundedCornersTransformation(cornerRadius));
					// Type 0 images load at their own size; every other type is scaled to fit the
					// image view.
					if (item.type != 0) {
						builder.fit();
					}
					h.setImageRequest(R.id.iv_skin_img, builder);
				} else {
					h.setImageResource(R.id.iv_skin_img, R.drawable.picture_loading_round);
				}

				// hasAnimation is cleared on every bind, so the effects badge depends only on
				// hasSound and has3d.
				item.hasAnimation = false;
				ImageView animation = (ImageView) h.getView(R.id.iv_skin_animation);
				// 声音动画特效
				boolean hasSound_Ani = item.hasSound || item.hasAnimation || item.has3d;

				// 动画特效
				h.setVisible(R.id.ll_skin_special_effects, hasSound_Ani);
				h.setVisible(R.id.iv_skin_music, item.hasSound);
				h.setVisible(R.id.iv_skin_animation, item.hasAnimation || item.has3d);

				// The divider appears only when both the sound icon and the animation/3D icon are
				// visible.
				h.setVisible(R.id.v_skin_middle, item.hasSound && (item.hasAnimation || item.has3d));
				h.setVisible(R.id.tv_skin_specify, item.special);
				// Clears any rotation left on a recycled row before deciding whether this item
				// needs it.
				animation.clearAnimation();
				if (hasSound_Ani) {
					// 声音
					if (item.hasSound) {
						h.setImageRequest(R.id.iv_skin_music, Picasso.with(context)
								.load(R.drawable.ic_skin_music)
								.config(Bitmap.Config.RGB_565)
								.tag(context.getApplicationContext()));
					}
					// 动画
					if (item.hasAnimation || item.has3d) {
						int res = item.has3d ? R.drawable.ic_skin_3d : R.drawable.ic_skin_animation;
						h.setImageRequest(R.id.iv_skin_animation, Picasso.with(context)
								.load(res)
								.config(Bitmap.Config.RGB_565)
								.tag(context.getApplicationContext()));
						if(!item.has3d&&item.hasAnimation){
							animation.setAnimation(this.animation);
						}
					}
				} else {
					animation.clearAnimation();
					// 默认/夜间等内置皮肤标签
					if (item.special) {
						// The badge background is chosen by name; a special skin with any other
						// name keeps the background already on the view.
						if ("默认".equals(item.name)) {
							h.setBackgroundRes(R.id.tv_skin_specify, R.drawable.bg_skin_special_default_px);
						} else if ("夜间".equals(item.name)) {
							h.setBackgroundRes(R.id.tv_skin_specify, R.drawable.bg_skin_special_night_px);
						}
						h.setText(R.id.tv_skin_specify, item.name);
					}
				}
				// 动画特效部分
				h.setVisible(R.id.ll_skin_special_effects, hasSound_Ani);
			}
		};

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		/*
		 * 快速滑动时暂停图片加载，其余状态恢复加载
		 */
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle and touch-scroll states resume the tagged image requests; fling and any
				// unknown state pause them.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 正在触摸屏幕
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						Picasso.with(context).resumeTag(context.getApplicationContext());
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					default:
						Picasso.with(context).pauseTag(context.getApplicationContext());
						break;
					}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		setSkinAdapter(adapter);
		loadTask = new HttpAsyncTask<Integer, Integer, List<SkinSaveResult>>() {
			@Override
			protected List<SkinSaveResult> doInBackground(Integer... params) {
				// This empty list is always replaced by one of the two SkinManager results below.
				List<SkinSaveResult> result = new ArrayList<SkinSaveResult>();
				int stateId = params[0];
				// params[0] is the skinType passed to execute: 1 loads works, anything else loads
				// downloads.
				if (stateId == 1) // 作品
				{
					result = SkinManager.getInstance().getProductSkins();
				} else { // 下载
					result = SkinManager.getInstance().getDownloadedSkins();
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<SkinSaveResult> result) {
				super.onPostExecute(result);
				// The adapter is filled first; an empty result then reports 0 to the host and
				// shows the empty layout, otherwise the size is reported and the grid shown.
				adapter.replaceAll(result);
				if (ListUtils.isEmpty(result)) {
					host.setSkinCount(0);
					loadRetryHelper.showEmpty();
				} else {
					host.setSkinCount(result.size());
					loadRetryHelper.showContent();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadRetryHelper.showLoading();
			}
		};
		// Runs once per onActivityCreated with skinType as its single parameter.
		loadTask.execute(skinType);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press so no click follows it.
		if (busy) {
			return true;
		}
		try {
			// A vibration failure is only printed, so the long press still toggles edit mode.
			SoundEffectManager.getInstance(context.getApplicationContext()).vibrate(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QuickAdapter<SkinSaveResult> adapter = (QuickAdapter<SkinSaveResult>) parent.getAdapter();
		SkinSaveResult skinSaveResult = adapter.getItem(position);
		// Special skins and missing items consume the press without entering edit mode.
		if (skinSaveResult == null || skinSaveResult.special) {
			return true;
		}
		boolean hasEdit = false;
		boolean hasChecked = false;
		// Flips editing on every item; all items share one state, so hasEdit ends as the new mode.
		// Example: nothing editing, long press on an unchecked skin → all items enter edit mode,
		// that skin becomes checked, and notifySelectionChanged(true, 1, true) follows. Leaving
		// edit mode clears every checked flag.
		for (SkinSaveResult result : adapter.getData()) {
			hasEdit = !result.editing;
			result.editing = hasEdit;
			if (hasEdit) {
				if (skinSaveResult.id == result.id) {
					hasChecked = !result.checked;
					result.checked = hasChecked;
				}
			} else {
				result.checked = false;
			}
		}
		adapter.notifyDataSetChanged();
		if (hasEdit) {
			notifySelectionChanged(true, hasChecked ? 1 : -1, true);
		} else {
			notifySelectionChanged(false, 0, true);
		}
		return true;
	}

	/**
	 * Outside edit mode the reported count is 0; inside it is the host's count plus changed, e.g.
	 * 3 with changed -1 gives 2. Only callers passing edit=true also update the host's all-checked
	 * state.
	 */
	private void notifySelectionChanged(boolean isEdit, int changed, boolean edit) {
		int selectCount = 0;
		if (isEdit) {
			selectCount = host.getSkinCount() + changed;
		}
		host.updateCount(isEdit, selectCount);

		if (edit) {
			host.setAllChecked(isEdit);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (busy) {
			return;
		}
		// Read from the clicked view's adapter, the same QuickAdapter held in the field.
		final SkinSaveResult skinSaveResult = (SkinSaveResult) parent.getAdapter().getItem(position);
		if (skinSaveResult != null) {
			if (skinSaveResult.editing) { // 编辑模式
				if (skinSaveResult.special) { // 内置皮肤不可选择
					return;
				}
				// Toggles the check and writes the item back at its position so that row is
				// redrawn.
				skinSaveResult.checked = !skinSaveResult.checked;
				adapter.set(position, skinSaveResult);
				// 更新选中的个数
				notifySelectionChanged(true, skinSaveResult.checked ? 1 : -1, false);
			} else {
				// A built-in skin outside edit mode is switched in the background, then the
				// try-out screen opens; busy blocks further clicks until then.
				if (skinSaveResult.special) {
					final SkinManager skinManager = SkinManager.getInstance();
					new HttpAsyncTask<Long, Void, SkinSaveResult>() {

						@Override
						protected SkinSaveResult doInBackground(Long... params) {
							long skinId = params[0];
							skinManager.switchSkinNow(skinId, false);
							return null;
						}

						@Override
						protected void onPostExecute(SkinSaveResult result) {
							super.onPostExecute(result);
							SkinHaveATryActivity.launch(activity, null);
							busy = false;
						}

						@Override
						protected void onPreExecute() {
							busy = true;
							super.onPreExecute();
						}

					}.execute(skinSaveResult.id);
				} else {
					// Any other skin opens its detail screen by id and source.
					SkinDetailActivity.startAction(getActivity(), "", skinSaveResult.id, skinSaveResult.source);
				}
			}

		}
	}

	/**
	 * Runs the delete pass when the first item is editing, since edit mode is always set on all
	 * items together; otherwise it toggles every item into edit mode through flipSelection.
	 */
	@Override
	public final void getSelectedCount() {
		// 执行删除操作
		List<SkinSaveResult> result = adapter.getData();
		if (ListUtils.isNotEmpty(result)) {
			if (adapter.getItem(0).editing) {
				int capacity = 0;
				if (result != null) {
					capacity = result.size();
				}
				List<String> ListFilePath = new ArrayList<String>(capacity);
				List<String> ListSkinId = new ArrayList<String>(capacity);
				List<String> Listurl = new ArrayList<String>(capacity);
				List<String> ListName = new ArrayList<String>(capacity);
				Picasso mSharedPreference = Picasso.with(context);
				boolean isSelectCommon = false;
				// Checked items are removed through the iterator so the list can shrink while it
				// is walked without a ConcurrentModificationException.
				for (Iterator<SkinSaveResult> iterator = result.iterator(); iterator.hasNext();) {
					SkinSaveResult skinSaveResult = (SkinSaveResult) iterator.next();
					if (skinSaveResult.checked) {

						ListFilePath.add(skinSaveResult.imagePath);
						// Skin types 5 and 6 also drop the cached image for their file from
						// Picasso.
						if (5 == skinSaveResult.type || 6 == skinSaveResult.type) {
							// 清除该皮肤图片的缓存
							mSharedPreference.invalidate(new File(skinSaveResult.imagePath));
						}
						iterator.remove();
						ListSkinId.add(skinSaveResult.id + "");
						// Only skins with a positive remote id are passed on to markDeleted.
						if(skinSaveResult.remoteId>0)
						Listurl.add(skinSaveResult.remoteId + "");
						ListName.add(skinSaveResult.localName);
						// Deleting the skin in use makes the default skin come back before the
						// files are removed.
						if (skinSaveResult.inUse) {
							isSelectCommon = true;
						}
						// Any deletion marks the activity result as RESULT_OK.
						activity.setResult(Activity.RESULT_OK);
						continue;
					}
					// Every unchecked item left over flips editing from true to false, so the
					// remaining grid leaves edit mode.
					skinSaveResult.editing = !skinSaveResult.editing;
				}
				adapter.notifyDataSetChanged();
				SkinManager skinManager = SkinManager.getInstance();
				if (ListUtils.isNotEmpty(ListSkinId)) {
					if (isSelectCommon) {
						skinManager.restoreDefaultSkin();
					}
					String[] deleteSkinId = ListSkinId.toArray(new String[ListSkinId.size()]);
					skinManager.deleteSkins(ListName, deleteSkinId);
				}
				// The count is read after the removals, so deleting every skin switches to the
				// empty view.
				if (adapter.getCount() > 0) {
					host.setSkinCount(adapter.getCount());
					loadRetryHelper.showContent();
				} else {
					host.setSkinCount(0);
					loadRetryHelper.showEmpty();
				}
				// update as hasDeleted
				skinManager.markDeleted(Listurl, true);
				// 需要传递数据
				Intent deleteData = new Intent("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN");
				deleteData.putStringArrayListExtra("key_delete_skin_img_path", (ArrayList<String>)ListFilePath);
				if (ListUtils.isNotEmpty(ListSkinId))
				{
					deleteData.putStringArrayListExtra("key_delete_skin_ids", (ArrayList<String>)ListSkinId);
				}
				activity.sendBroadcast(deleteData);
			} else {
				flipSelection(result);
			}
		} else {
			// With no skins loaded there is nothing to delete or toggle; the host is just told the
			// count is 0.
			host.setSkinCount(0);
		}

	}

	/**
	 * 切换每个皮肤的编辑模式
	 */
	private void flipSelection(List<SkinSaveResult> result) {
		// Checked flags are left as they are; the host count is set to the full list size.
		for (SkinSaveResult skinSaveResult : result) {
			skinSaveResult.editing = !skinSaveResult.editing;
		}
		host.setSkinCount(result.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Turning edit mode off also clears every check; an empty list changes nothing.
	 */
	@Override
	public final void setEditMode(boolean editMode) {
		List<SkinSaveResult> result = adapter.getData();
		if (ListUtils.isNotEmpty(result)) {
			for (SkinSaveResult skinSaveResult : result) {
				skinSaveResult.editing = editMode;
				if (!editMode) {
					skinSaveResult.checked = false;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// loadTask is null if onActivityCreated never ran, so the null check is needed before
		// cancelling the pending load.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		super.onDestroy();
	}

}
