/*
 * Shows four fixed color-key styles in a grid, each drawn as its icon on a filled circle, and
 * keeps exactly one of them checked. The checked index lives in selectedPosition, which survives
 * recreation through the saved-instance Bundle and is read when the items are built in
 * onActivityCreated. A tap on an unchecked cell records a statistics event, moves the check mark
 * and passes the new style id to the hosting activity.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.ColorfulStyleItem;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.SkinDiyView;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinDIYColorKeyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private SkinDiyView host;
	private GridView gridView;
	private QuickAdapter<ColorfulStyleItem> adapter;

	private int selectedPosition;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement SkinDiyView, or this cast throws ClassCastException;
		// the reference is later used to report the chosen style.
		host = (SkinDiyView) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// With no saved state the field keeps its default of 0, so the first style starts
			// checked.
			selectedPosition = savedInstanceState.getInt("position");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", selectedPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_skin_diy_color_key, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = $(view, R.id.gv_diy_color_key);
		View vSpace = $(view, R.id.v_diy_color_key_space);
		AutoLayoutResolver.applyAdaptive(gridView, false);
		AutoLayoutResolver.applyAdaptive(vSpace, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		List<ColorfulStyleItem> items = buildItems(activity);
		adapter = new QuickAdapter<ColorfulStyleItem>(activity, R.layout.item_diy_color_key, items) {
			@Override
			protected void convert(AdapterHelper helper, ColorfulStyleItem item, int position) {
				bindItem(helper, item, position);
			}

			// applyAdaptive runs on each bind because the grid may hand back recycled cell views.
			protected void bindItem(AdapterHelper helper, ColorfulStyleItem item, int position) {
				View convertView = helper.getConvertView();
				AutoLayoutResolver.applyAdaptive(convertView, false);
				helper.setImageDrawable(R.id.iv_color_key_style, item.drawable);
				helper.setVisible(R.id.iv_color_key_checked, item.checked);
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private List<ColorfulStyleItem> buildItems(Context context) {
		List<ColorfulStyleItem> items = new ArrayList<>();
		int[] colorKeyRes = new int[]{
				R.drawable.ic_color_keystyle_a, R.drawable.ic_color_keystyle_b,
				R.drawable.ic_color_keystyle_c, R.drawable.ic_color_keystyle_d};
		// Entries are read by the same index as the icons, so this array needs at least four names
		// or the loop throws ArrayIndexOutOfBoundsException.
		String[] colorKeyNames = context.getResources().getStringArray(R.array.colorful_key_style_name);
		int rectSize = AutoLayoutResolver.scaleHeight(100.0f);
		for (int i = 0; i < colorKeyRes.length; i++) {
			boolean checked = i == selectedPosition;
			int drawableId = colorKeyRes[i];
			Drawable drawable = createKeyDrawable(context, drawableId, rectSize);
			String name = colorKeyNames[i];
			// The id is the loop index, 0 to 3, which is why onItemClick can store the clicked
			// position as selectedPosition and still match the ids.
			ColorfulStyleItem item = new ColorfulStyleItem(i, name, drawable, checked);
			items.add(item);
		}
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ColorfulStyleItem item = (ColorfulStyleItem) parent.getAdapter().getItem(position);
		if (item != null) {
			// Tapping the style that is already checked records nothing and does not notify the
			// host again.
			if (item.checked) {
				return;
			}
			ThemeStatistics.getInstance().recordColorKeyShow(String.valueOf(position), item.name);
			selectedPosition = position;
			List<ColorfulStyleItem> items = adapter.getData();
			// Clears every other check so only the tapped item stays checked; notifyDataSetChanged
			// then redraws the check marks.
			for (ColorfulStyleItem comm : items) {
				comm.checked = comm.id == item.id;
			}
			adapter.notifyDataSetChanged();
			host.setDiyColorKeyStyle(item.id);
		}
	}

	private static Drawable createKeyDrawable(Context context, int iconRes, int size) {
		// The checked face is the same gray as the normal face with a 20% black layer blended over
		// it, so it looks slightly darker.
		int checkedColor = ColorBlendUtils.blendColors(0x33000000, 0xFFCCD0D7);
		int disabledColor = 0xFFCCD0D7;
		Drawable normal = createLayeredDrawable(context, disabledColor, iconRes, size);
		Drawable selected = createLayeredDrawable(context, checkedColor, iconRes, size);
		return DrawableFactory.createPressedSelectedCheckedSelector(normal, selected);
	}

	/**
	 * Despite its name, colorResId receives an ARGB color value; the circle is filled with it
	 * directly. The icon is the second layer, so it is drawn centered on top of the circle.
	 */
	private static Drawable createLayeredDrawable(Context context, int colorResId, int icon, int size) {
		ShapeDrawable shapeDrawable = DrawableFactory.createCircleFill(colorResId, size, size);
		Resources resources = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(resources, icon);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
		bitmapDrawable.setGravity(Gravity.CENTER);
		Drawable[] layers = new Drawable[]{shapeDrawable, bitmapDrawable};
		LayerDrawable backgroundDrawable = new LayerDrawable(layers);
		return backgroundDrawable;
	}
}
