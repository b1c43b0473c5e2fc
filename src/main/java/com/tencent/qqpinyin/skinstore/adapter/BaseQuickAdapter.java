package com.tencent.qqpinyin.skinstore.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多布局基类
 */
abstract class BaseQuickAdapter<T, H extends AdapterHelper> extends BaseAdapter {

	/**
	 * Base adapter that works with one layout or, through MultiItemSupport, with several.
	 */
	public final Context context;

	// 数据
	protected final List<T> data;
	protected static final int TYPE_DEFAULT = -1;
	protected int layoutResId;

	// 多布局支持
	protected MultiItemSupport<T> mMultiItemSupport;
	protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

	private boolean nightMode = false;

	/**
	 * Same as QuickAdapter#QuickAdapter(Context,int) but with some data.
	 *
	 * @param context
	 * @param layoutResId The layout resource id of each item.
	 * @param data        A new list is created out of this one to avoid mutable
	 *                    list
	 */
	public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
		// getData() returns this internal copy. Edits made through it skip notifyDataSetChanged.
		this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
		this.context = context;
		this.layoutResId = layoutResId;
		init();
	}

	/**
	 * Same as QuickAdapter#QuickAdapter(Context,MultiItemSupport) but with some data.
	 *
	 * @param context
	 * @param mMultiItemSupport Interface for construct multiple layout.
	 * @param data              A new list is created out of this one to avoid mutable
	 *                          list
	 */
	public BaseQuickAdapter(Context context, MultiItemSupport<T> mMultiItemSupport, List<T> data) {
		this.mMultiItemSupport = mMultiItemSupport;
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
		this.context = context;
		init();
	}

	/**
	 * This hook runs from the superclass constructor. Subclass field initializers have not run
	 * yet, and nightMode is still false.
	 */
	protected void init() {
	}

	/**
	 * Init the adapter without any data.
	 *
	 * @param context  The context.
	 * @param layoutId The layout resource id of each item.
	 */
	public BaseQuickAdapter(Context context, int layoutId) {
		this(context, layoutId, null);
	}

	public BaseQuickAdapter(Context context, int layoutId, boolean nightMode) {
		this(context, layoutId, null);
		// nightMode is assigned only after this(...) returns, so init() always sees false.
		this.nightMode = nightMode;
	}

	public BaseQuickAdapter(Context context, int layoutResId, List<T> data, boolean nightMode) {
		this(context, layoutResId, data);
		this.nightMode = nightMode;
	}

	/**
	 * Init the adapter with multiple layouts and without any data.
	 *
	 * @param context
	 * @param mMultiItemSupport Interface for construct multiple layout.
	 */
	public BaseQuickAdapter(Context context, MultiItemSupport<T> mMultiItemSupport) {
		this(context, mMultiItemSupport, null);
	}

	public BaseQuickAdapter(Context context, MultiItemSupport<T> mMultiItemSupport, List<T> data,
			boolean nightMode) {
		this(context, mMultiItemSupport, data);
		this.nightMode = nightMode;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		// Positions out of range give null instead of throwing. convert then receives a null item.
		return position < data.size() && position >= 0 ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter expects view types in 0..getViewTypeCount()-1. In multi-layout mode that is
		// 0 or 1.
		int indexCount = 1;
		if (mMultiItemSupport != null) {
			indexCount = 2;
		}
		return indexCount;
	}

	@Override
	public int getItemViewType(int position) {
		// Unlike getItem, this indexes data directly, so an out-of-range position throws.
		return mMultiItemSupport != null ? mMultiItemSupport.getItemViewType(data.get(position)) : 1;
	}

	/**
	 * 内部使用 获取当前应该使用的布局id
	 */
	private int getConvertViewResouceId(int position, T data) {
		int resId = layoutResId;
		resId = mMultiItemSupport != null ? mMultiItemSupport.getLayoutId(data) : layoutResId;
		return resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		int resId = getConvertViewResouceId(position, item);
		int type = getItemViewType(position);
		// The helper may come from convertView with the layout it was first inflated with. Rows
		// needing different layouts must therefore report different view types.
		H viewHolder = getAdapterHelper(position, convertView, parent, resId, nightMode);
		convert(viewHolder, item, type);
		View view = viewHolder.getConvertView();
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < data.size();
	}

	/**
	 * Add a new item to the data previously set in the adapter.
	 *
	 * @param item The new item.
	 */
	public void add(T item) {
		data.add(item);
		notifyDataSetChanged();
	}

	public void addFirst(T item) {
		data.add(0, item);
		notifyDataSetChanged();
	}

	/**
	 * Adds a new item at the specified position to the data previously set in
	 * the adapter.
	 *
	 * @param position The position to insert the new value.
	 * @param item     The item to insert into the adapter.
	 */
	public void add(int position, T item) {
		data.add(position, item);
		notifyDataSetChanged();
	}

	/**
	 * Add the given list of new items to the data previously set in the adapter.
	 *
	 * @param items The new items to insert into the adapter.
	 */
	public void addAll(List<T> items) {
		// ArrayList.addAll throws NullPointerException for a null list.
		data.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Replace the item found with indexOf.
	 *
	 * @param oldItem The item to remove from the adapter.
	 * @param newItem The item to add.
	 */
	public void set(T oldItem, T newItem) {
		set(data.indexOf(oldItem), newItem);
	}

	/**
	 * Replace the existing item with the given item.
	 *
	 * @param position The position of item that will be replaced.
	 * @param item     The item that will replace the existing one.
	 */
	public void set(int position, T item) {
		// When set(T, T) does not find oldItem, indexOf gives -1, and List.set then throws
		// IndexOutOfBoundsException.
		data.set(position, item);
		notifyDataSetChanged();
	}

	public void setSparseArray(SparseArray<T> sparseArray) {
		if (sparseArray != null) {
			if (sparseArray.size() > 0) {
				int count = sparseArray.size();
				for (int i = 0; i < count; ++i) {
					// Keys must be existing positions, because List.set never grows the list. A
					// single notify follows all the replacements.
					data.set(sparseArray.keyAt(i), sparseArray.valueAt(i));
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Remove the given item from the data set.
	 *
	 * @param item The item to remove in the adapter.
	 */
	public void remove(T item) {
		data.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Remove the given item at the given position in the adapter.
	 *
	 * @param index The position of the item to remove in the adapter.
	 */
	public void remove(int index) {
		data.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Removes all items from the given list of items in the data set.
	 *
	 * @param items The items to remove.
	 */
	public void removeMore(T... items) {
		// removeAll drops every equal element, not just the first match.
		data.removeAll(Arrays.asList(items));
		notifyDataSetChanged();
	}

	/**
	 * Removes all items at the given list of position in the data set.
	 *
	 * @param indexes The position of the items to remove.
	 */
	public void removeMore(int... indexes) {
		// Positions are turned into items first, so removing one does not shift the others. Equal
		// items at other positions go too. An out-of-range index adds null, which removes any null
		// items.
		List<T> tempList = new ArrayList<T>();
		for (int index : indexes) {
			tempList.add(getItem(index));
		}
		data.removeAll(tempList);
		notifyDataSetChanged();
	}

	/**
	 * Replace items in the data set.
	 *
	 * @param items The list of items that will replace the current ones.
	 */
	public void replaceAll(List<T> items) {
		// items must not be the list from getData(). Clearing would empty it before addAll runs.
		data.clear();
		data.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Verify if the viewAdapter contains the given item.
	 *
	 * @param item The item to search in the data set.
	 * @return true if it exists.
	 */
	public boolean contains(T item) {
		return data.contains(item);
	}

	/**
	 * Remove all elements from the list.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Add the items of the given list that are not already present in the data set.
	 *
	 * @param items The items to be added only once.
	 */
	public void unionAll(List<T> items) {
		if (items != null && !items.isEmpty()) {
			// This mutates the caller's list by stripping entries already present. Duplicates
			// within items are still added. Notify runs even when nothing was added.
			items.removeAll(data);
			data.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Gets all items.
	 */
	public List<T> getData() {
		return data;
	}

	/**
	 * Associate the given data to the view using the AdapterHelper.
	 *
	 * @param adapterHelper The helper to retrieve the subviews.
	 * @param item          The item that needs to be displayed.
	 * @param type          The type of item to return.
	 */
	protected abstract void convert(H adapterHelper, T item, int type);

	protected abstract H getAdapterHelper(int position, View convertView, ViewGroup parent,
			int layoutId, boolean nightMode);
}
