/*
 * Backs a list or grid of the child nodes of one PhraseData, one row per child. Selection is held
 * in mSelectList, kept the same length and order as mDataList, with checkCount as a running tally.
 * setEditMode and setDataList rebuild the selection; selectAll, cancelSelectAll, deleteSelect and
 * the check-click listener report changes through OnCheckListener, with -1 for bulk changes.
 * getPhraseView binds each row: it sizes the row to its text and shows check box and drag handle
 * only in edit mode outside move mode. move keeps both lists in step when rows are reordered.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.AutoShadowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter over the list returned by mData.getChildren(). mSelectList runs parallel to mDataList: same
 * length, same index per row. checkCount is meant to equal the number of true entries in it.
 */
public class DIYAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * One flag per row of mDataList at the same index; every method that adds, removes or reorders
	 * rows must do the same here, or getSelectData and getPhraseView would read another row's
	 * flag.
	 */
	private ArrayList<Boolean> mSelectList = new ArrayList<Boolean>();
	private List<PhraseData> mDataList;
	/**
	 * Changed by one per toggle, set to N or 0 by the bulk methods; it is not recounted from
	 * mSelectList.
	 */
	private int checkCount;
	private OnCheckListener mCheckListener;
	private int mGridItemColorNormal = 0x1A3C4048;
	private int mGridItemColorPress = 0xFFD8D9DA;
	/**
	 * Read by getPhraseView together with isMoveMode; only true and not moving shows the check
	 * boxes.
	 */
	private boolean isEditMode = false;
	private PhraseData mData;
	/**
	 * Set by the four- and five-argument constructors; nothing in this class reads it.
	 */
	private int type;
	private int layoutId = R.layout.diy_phrase_item_layout;
	private boolean isMoveMode;
	/**
	 * Sizes in pixels, scaled by AutoLayoutResolver from design units 2, 32, 4 and 10, computed
	 * once in the constructor.
	 */
	private int mSize2;
	private int mSize32;
	private int mSize4;
	private int mSize10;
	/**
	 * Widest a row may measure: screen width less 44 scaled units, used as the AT_MOST bound when
	 * rows are sized to their text.
	 */
	private int mListViewItemWidth;
	/**
	 * Toggles the check box inside the clicked row, stores its state at the row index and updates
	 * checkCount before telling the listener. The clicked view must carry its row index as an
	 * Integer tag, or the cast fails.
	 */
	View.OnClickListener checkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();

			CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
			checkBox.toggle();
			mSelectList.set(pos, checkBox.isChecked());
			if (checkBox.isChecked()) {
				checkCount++;
			} else {
				checkCount--;
			}
			if (mCheckListener != null) {
				mCheckListener.onCheckChanged(pos, mSelectList);
			}

		}
	};
	private DIYAdapter.OnSubItemClickListener mSubItemListener;
	interface OnSubItemClickListener {
		/**
		 * @param position
		 *            -1 for the row itself, else the index of its child
		 */
		void onSubItemClick(int parentPosition, int position);
	}

	interface OnCheckListener {
		/**
		 * @param pos
		 *            -1表示全选或全部不选
		 * @param checkList
		 *            各项的选中状态
		 */
		public void onCheckChanged(int pos, List checkList);
	}

	/**
	 * Takes mDataList from data.getChildren() and starts with every row unchecked, so
	 * mSelectList.size() equals getCount().
	 */
	DIYAdapter(Context context, PhraseData data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		mData = data;
		mDataList = mData.getChildren();
		int N = mDataList.size();
		mSelectList.clear();
		checkCount = 0;
		for (int i = 0; i < N; i++) {
			mSelectList.add(false);
		}

		// Index 0 of the returned array is used as the screen width below.
		int[] screenSize = ScreenAspectChecker.getScreenSize(mContext, false);
		mSize2 = AutoLayoutResolver.scaleHeight(2);
		mSize4 = AutoLayoutResolver.scaleHeight(4);
		mSize10 = AutoLayoutResolver.scaleHeight(10);
		mSize32 = AutoLayoutResolver.scaleHeight(32);

		mListViewItemWidth = screenSize[0]
				- AutoLayoutResolver.scaleHeight(44);
	}

	/**
	 * @param type the tree level the rows belong to (0 sets, 1 themes, 2 phrases)
	 */
	DIYAdapter(Context context, PhraseData data, int layoutId, int type) {
		// Chains to the two-argument constructor first, so the selection and sizes are set up
		// before layoutId and type override their defaults.
		this(context, data);
		this.layoutId = layoutId;
		this.type = type;
	}

	DIYAdapter(Context context, PhraseData data, int layoutId, int type, boolean isMoveMode) {
		this(context, data, layoutId, type);
		this.isMoveMode = isMoveMode;
	}

	/**
	 * Rebinds to another node; the selection is reset to match its children.
	 */
	void setDataList(PhraseData data) {
		// Reuses setEditMode with the current mode only for its side effects: a fresh all-false
		// selection sized to the new children, zero count, cleared focus and a refresh.
		mData = data;
		mDataList = mData.getChildren();
		setEditMode(isEditMode);
	}

	/**
	 * In move mode rows are picked as targets, so they take no check boxes.
	 */
	void setIsMoveMode(boolean isMoveMode) {
		// Triggers a rebind, because getPhraseView decides check box visibility from this flag.
		this.isMoveMode = isMoveMode;
		notifyDataSetChanged();
	}

	/**
	 * Does nothing when no edit field has focus; otherwise drops focus, hides the keyboard and
	 * forgets the field.
	 */
	void hideIME() {
		if (mCurFocusEdit != null) {
			mCurFocusEdit.clearFocus();
			PrivacyStateUtils.hideKeyboard(mContext, mCurFocusEdit);
			mCurFocusEdit = null;
		}
	}

	/**
	 * Same toggle and count update as checkClickListener, but the caller passes the row index and
	 * no listener is told.
	 */
	public void onCheckClick(int pos, View v) {
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
		checkBox.toggle();
		mSelectList.set(pos, checkBox.isChecked());
		if (checkBox.isChecked()) {
			checkCount++;
		} else {
			checkCount--;
		}
	}

	private AbsListView mListView;

	public void setListView(AbsListView listView) {
		mListView = listView;
	}

	/**
	 * 获取界面上选中的数量
	 */
	int getCheckCount() {
		return checkCount;
	}

	/**
	 * 设置选中回调
	 */
	void setOnCheckListener(OnCheckListener checkListener) {
		mCheckListener = checkListener;
	}

	/**
	 * 分类点击回调
	 */
	void setOnSubItemClickListener(DIYAdapter.OnSubItemClickListener subItemListener) {
		mSubItemListener = subItemListener;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * 设置进入或退出编辑模式
	 */
	void setEditMode(boolean isEditMode) {
		// Every call, even with an unchanged mode, clears all checks and the focused edit field.
		// Example: three rows with two checked give three false flags and checkCount 0.
		this.isEditMode = isEditMode;

		int N = mDataList.size();
		mSelectList.clear();
		for (int i = 0; i < N; i++) {
			mSelectList.add(false);
		}
		checkCount = 0;
		focusPosition = -1;
		mCurFocusEdit = null;
		notifyDataSetChanged();
	}

	/**
	 * 获得选中的数据
	 */
	ArrayList<PhraseData> getSelectData() {
		// Walks both lists in step and stops at the shorter one, returning the checked rows in
		// list order.
		ArrayList<PhraseData> selectDataList = new ArrayList<PhraseData>();
		Iterator<PhraseData> dataListIter = mDataList.iterator();
		Iterator<Boolean> checkListIter = mSelectList.iterator();
		while (checkListIter.hasNext() && dataListIter.hasNext()) {
			boolean check = checkListIter.next();
			PhraseData data = dataListIter.next();
			if (check) {
				selectDataList.add(data);
			}
		}
		return selectDataList;
	}

	/**
	 * Returns the field itself, so changes made by the caller change the adapter's selection too.
	 */
	public ArrayList<Boolean> getSelectBooleanList() {
		return mSelectList;
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		// Sets every flag, so checkCount can be set straight to N instead of counted; the listener
		// gets -1 to mark a bulk change.
		int N = mDataList.size();
		for (int i = 0; i < N; i++) {
			mSelectList.set(i, true);
		}
		checkCount = N;
		notifyDataSetChanged();
		if (mCheckListener != null) {
			mCheckListener.onCheckChanged(-1, mSelectList);
		}
	}

	/**
	 * 全不选
	 */
	void cancelSelectAll() {
		int N = mDataList.size();
		for (int i = 0; i < N; i++) {
			mSelectList.set(i, false);
		}
		checkCount = 0;
		notifyDataSetChanged();
		if (mCheckListener != null) {
			mCheckListener.onCheckChanged(-1, mSelectList);
		}
	}

	/**
	 * 删除选中数据
	 */
	ArrayList<PhraseData> deleteSelect() {
		// Each checked row is removed through both iterators in the same step, so the lists stay
		// parallel. Example: rows A, B, C with B checked leave A, C with flags false, false, and
		// return [B].
		ArrayList<PhraseData> selectDataList = new ArrayList<PhraseData>();
		Iterator<PhraseData> dataListIter = mDataList.iterator();
		Iterator<Boolean> checkListIter = mSelectList.iterator();
		while (checkListIter.hasNext() && dataListIter.hasNext()) {
			boolean check = checkListIter.next();
			PhraseData data = dataListIter.next();
			if (check) {
				selectDataList.add(data);
				dataListIter.remove();
				checkListIter.remove();
			}
		}
		// Every checked flag was removed with its row, so the remaining flags are all false and
		// zero is exact.
		checkCount = 0;
		if (mCheckListener != null) {
			mCheckListener.onCheckChanged(-1, mSelectList);
		}
		notifyDataSetChanged();

		return selectDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as id, so ids shift when rows move or are deleted.
		return position;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ViewGroup textContainer;
		ImageView dragHandle;
		CheckBox checkBox;
		TextView nameText;
	}

	/**
	 * Turns off focus on the touched row's edit field and on any field that had focus, then hides
	 * the keyboard. Returning false leaves the event unconsumed, so normal touch handling still
	 * runs.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText edit = v.findViewById(R.id.edit);

			edit.clearFocus();
			edit.setFocusable(false);
			if (mCurFocusEdit != null) {
				mCurFocusEdit.clearFocus();
				mCurFocusEdit.setFocusable(false);
				PrivacyStateUtils.hideKeyboard(mContext, mCurFocusEdit);
				mCurFocusEdit = null;
			}

			return false;
		}
	};
	private EditText mCurFocusEdit;
	/**
	 * -1 means no row has focus; setEditMode resets it to this.
	 */
	private int focusPosition = -1;

	int getFocusPosition() {
		return focusPosition;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		return getPhraseView(position, convertView, parent);
	}

	private View tmpPanView;

	private View getPhraseView(final int position, View convertView,
			final ViewGroup parent) {
		View view;

		ViewHolder holder;
		// Only a new row is inflated, scaled and given its shadow and background; a recycled
		// convertView already has them and only needs rebinding below.
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater
					.inflate(layoutId, parent, false);
			AutoLayoutResolver.applyScaled(view);

			holder.textContainer = view.findViewById(R.id.text_container);
			holder.dragHandle = view.findViewById(R.id.drag_handle);
			holder.checkBox = view.findViewById(R.id.check);
			holder.nameText = view.findViewById(R.id.text);


			// The cast requires the root of layoutId to be an AutoShadowLayout.
			AutoShadowLayout view1 = (AutoShadowLayout)view;
			view1.setInvalidateEachTime(false);
			view1.setIsShadowed(true);
			view1.setShadowRadius(mSize10);
			view1.setShadowDistance(mSize4);
			view1.setShadowAngle(90);
			view1.setShadowColor(0x193C4048);

			view.setTag(holder);

			ShapeDrawable shapeDrawable = DrawableFactory.createRoundRect(
					Color.WHITE, mSize10);
			ShapeDrawable bg = DrawableFactory.createRoundRect(0xFFE5E5E5,
					mSize10);
			// Pressed rows show the light grey rounded rectangle, other states the white one, both
			// with corner radius mSize10.
			StateListDrawable backgroundDrawable = DrawableFactory.createPressedEnabledSelector(
					shapeDrawable, bg, shapeDrawable);
			DeprecatedViewHelper.setBackground(holder.textContainer, backgroundDrawable);

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// A recycled view gets the id and position tag of the row it now shows, so both always
		// match the current position.
		view.setId(position);
		holder.textContainer.setTag(R.id.id_view_position, position);
		holder.nameText.setText(mDataList.get(position).getName());

		holder.dragHandle.setVisibility(View.GONE);

		holder.checkBox.setVisibility(View.GONE);

		// 设置自适应高度
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Reset to WRAP_CONTENT before measuring, so a height left over from a recycled row is not
		// reused.
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		new View.MeasureSpec();
		// Measures with the width capped at mListViewItemWidth and the height unbounded, so long
		// names wrap and the row grows to fit them.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(mListViewItemWidth,
						View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		);
		int measuredHeight = view.getMeasuredHeight();
		view.getMeasuredWidth();
		// Fixes the row height to the measured value from the step above.
		layoutParams.height = measuredHeight;

		// Both branches set check box, drag handle and container state, because a recycled view
		// keeps whatever an earlier row left in them.
		if (this.isEditMode && !isMoveMode) {
			// 设置选择框
			holder.checkBox.setChecked(mSelectList.get(position));
			holder.textContainer.setEnabled(false);

			holder.dragHandle.setVisibility(View.VISIBLE);

			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.dragHandle.setVisibility(View.GONE);

			holder.checkBox.setVisibility(View.GONE);
			holder.textContainer.setEnabled(true);
		}

		return view;
	}

	/**
	 * Removes then inserts in both lists, so the check state moves with its row. Example: A, B, C
	 * with move(0, 2) gives B, C, A; to is an index in the list after removal.
	 */
	public void move(int from, int to) {
		PhraseData DIYTextData = (PhraseData) this
				.getItem(from);
		mDataList.remove(from);
		mDataList.add(to, DIYTextData);
		Boolean checkData = mSelectList.get(from);

		mSelectList.remove(from);
		mSelectList.add(to, checkData);
		notifyDataSetChanged();
	}
}
