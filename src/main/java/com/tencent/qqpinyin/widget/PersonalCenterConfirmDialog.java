/*
 * A styled confirmation dialog with a message area, a left and a right button, and two optional
 * modes that swap the message for a title plus three labelled rows: one with editable fields
 * (custom phrase editing) and one with labels only (contact). Builder-style setters record text,
 * colours, listeners and mode flags in fields; onCreate inflates the layout, sizes the panel and
 * text from the screen width, and then applies whatever was recorded. Setters called after
 * onCreate also push their value straight into the existing views, which are null until then. Both
 * button clicks close the dialog first and then forward to the caller's listener.
 */
package com.tencent.qqpinyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpImageCache;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

/*
 * 确认对话框
 */
public class PersonalCenterConfirmDialog extends Dialog {

	// 上下文
	private Context mContext = null;
	// 布局
	private LinearLayout mLinearLayout = null;

	// "取消"按钮
	private Button mLeftButton = null;
	// "确认"按钮
	private Button mRightButton = null;
	// 按钮分隔线
	private TextView mButtonLineTv = null;
	// 信息显示区域
	private TextView mMsgTextView = null;
	/** Colour of the message text; 0 keeps the layout's colour. */
	private int mMsgTextColor = 0;
	// 取消点击回调函数
	private OnClickListener mLeftButtonListener = null;
	// 确认点击回调函数
	private OnClickListener mRightButtonListener = null;

	// 是否使用"取消"按钮作为取消按钮
	private boolean mLeftButtonIsUseAsCancel = true;
	/** 是否隐藏左边按钮 */
	private boolean isHideLeftButton = false;
	/** 左边按钮的显示 */
	private CharSequence mLeftButtonText = null;
	/** 右边按钮的显示 */
	private CharSequence mRightButtonText = null;
	// 对话的提示信息
	private CharSequence mMsgText = null;

	// 信息区域中大字的颜色
	private int mLargeMsgTextColor = 0;
	// 消息内容字体大小
	private int mMsgTextSize = 0;
	/** 是否自定义编辑短语对话框 */
	private boolean isCustomEditDialog = false;
	/** 标题布局 */
	private LinearLayout mTitleLl = null;
	/** 选项布局 */
	private LinearLayout mItemsLl = null;
	/** 标题 */
	private TextView mTitleTv = null;
	/** 标题和选项分隔线 */
	private TextView mTitleLineTv = null;
	/** 选项1显示 */
	private TextView mItem1Tv = null;
	/** 选项2显示 */
	private TextView mItem2Tv = null;
	/** 选项3显示 */
	private TextView mItem3Tv = null;
	/** 选项1编辑 */
	private EditText mItem1Et = null;
	/** 选项2编辑 */
	private EditText mItem2Et = null;
	/** 选项3编辑 */
	private EditText mItem3Et = null;

	/** 是否是联系人对话框 */
	private boolean isConcactDialog = false;

	// 计算转换用
	private float scale = 1.0f;
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * Base pixel sizes before scaling; for example a scale of 1.5 gives 48 px message and button
	 * text and 75 px large text.
	 */
	private int MSGTEXTSIZE = 32;
	private int BUTTONTEXTSIZE = 32;
	private int MSGTEXTLARGESIZE = 50;
	private float msgTextSize = MSGTEXTSIZE;
	/**
	 * Placeholder until onCreate replaces it with MSGTEXTLARGESIZE times scale.
	 */
	private float msgTextLargeSize = 76.0f;
	private float buttonTextSize = BUTTONTEXTSIZE;

	protected PersonalCenterConfirmDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	protected PersonalCenterConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_center_confirm_dialog);

		// The screen size has to be known before the scale, text sizes and panel width below can
		// be computed.
		int[] size = ExpImageCache.getScreenSize(mContext);
		screenWidth = size[0];
		screenHeight = size[1];

		scale = screenWidth / ImeSkinController.designHeight;
		msgTextSize = MSGTEXTSIZE * scale;
		buttonTextSize = BUTTONTEXTSIZE * scale;
		msgTextLargeSize = MSGTEXTLARGESIZE * scale;

		// 调整信息区域的宽度
		mLinearLayout = (LinearLayout) findViewById(R.id.alert_dialog_linear);
		ViewGroup.LayoutParams params = mLinearLayout.getLayoutParams();
		// The panel takes five sixths of the screen width, for example 900 px on a 1080 px wide
		// screen.
		params.width = (int) (2.5f * screenWidth / 3.0f);
		mLinearLayout.setLayoutParams(params);

		// 调整信息区域窗口的文字
		mMsgTextView = (TextView) findViewById(R.id.alert_dialog_text_msg);
		// Zero means no colour was requested, so the colour from the layout stays.
		if (mMsgTextColor != 0) {
			mMsgTextView.setTextColor(mMsgTextColor);
		}
		if (mMsgText != null) {
			mMsgTextView.setText(mMsgText);

			// Large-text styling is applied only when a message was set before creation;
			// setLargeMsgText covers the case where the view already exists.
			if (mLargeMsgTextColor != 0) {
				initLargeMsgTextView();
			}
		}

		// "取消"按钮
		mLeftButton = (Button) findViewById(R.id.alert_dialog_button_left);
		// The internal listeners always handle the click and close the dialog, so a caller's
		// listener may be null.
		mLeftButton.setOnClickListener(mDefaultLeftButtonListener);
		if (mLeftButtonText != null) {
			mLeftButton.setText(mLeftButtonText);
		}

		// "确认"按钮
		mRightButton = (Button) findViewById(R.id.alert_dialog_button_right);
		mRightButton.setOnClickListener(mDefaultRightButtonListener);
		if (mRightButtonText != null) {
			mRightButton.setText(mRightButtonText);
		}

		// 按钮分隔线
		mButtonLineTv = (TextView) findViewById(R.id.tv_buttonLine);

		// 标题布局
		mTitleLl = (LinearLayout) findViewById(R.id.ll_title);
		// 选项布局
		mItemsLl = (LinearLayout) findViewById(R.id.ll_items);
		// 标题
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		// 标题和选项分隔线
		mTitleLineTv = (TextView) findViewById(R.id.tv_titleLine);
		// 选项1
		mItem1Tv = (TextView) findViewById(R.id.tv_item1);
		// 选项2
		mItem2Tv = (TextView) findViewById(R.id.tv_item2);
		// 选项3
		mItem3Tv = (TextView) findViewById(R.id.tv_item3);
		// 选项1文本编辑
		mItem1Et = (EditText) findViewById(R.id.et_item1);
		// 选项2文本编辑
		mItem2Et = (EditText) findViewById(R.id.et_item2);
		// 选项3文本编辑
		mItem3Et = (EditText) findViewById(R.id.et_item3);

		// 只有右边一个按钮
		if (isHideLeftButton) {
			// The divider is hidden with the left button, and the right button gets a background
			// meant for a single button.
			mLeftButton.setVisibility(View.GONE);
			mButtonLineTv.setVisibility(View.GONE);
			mRightButton.setBackgroundResource(R.drawable.confirm_dialog_one_button_bg);
		}

		// 如果是自定义编辑对话框
		if (isCustomEditDialog) {
			// Edit mode replaces the message with the title and item rows, then moves focus to the
			// first field with the cursor at its end.
			initCustomPraseEditDialog();
			requestCustomPraseEditFocus();
		}

		// 联系人方式对话框
		if (isConcactDialog) {
			initContactDialog();
		}
	}

	/**
	 * 创建对话框
	 * 
	 * @param context
	 * @return
	 */
	public static PersonalCenterConfirmDialog createDialog(Context context) {
		// Applies the dialog style shared with PersonalCenterProgressDialog.
		return new PersonalCenterConfirmDialog(context, R.style.PersonalCenterAlertDialogStyle);
	}

	/**
	 * 设置信息内容
	 * 
	 * @param pMsgText
	 *            信息内容
	 * @return this
	 */
	public PersonalCenterConfirmDialog setMessage(CharSequence pMsgText) {
		// Kept in a field so that onCreate can apply it if the view does not exist yet.
		mMsgText = pMsgText;
		if (mMsgTextView != null) {
			mMsgTextView.setText(pMsgText);
		}
		return this;
	}

	/**
	 * 设置"取消"按钮和回调函数
	 * 
	 * @param pLeftButtonText
	 *            按钮显示
	 * @param pLeftButtonListener
	 *            回调函数
	 * @return this
	 */
	public PersonalCenterConfirmDialog setLeftButton(CharSequence pLeftButtonText, OnClickListener pLeftButtonListener) {
		// The listener is stored even when the button already exists, because the internal click
		// handler looks it up at click time.
		mLeftButtonListener = pLeftButtonListener;
		mLeftButtonText = pLeftButtonText;
		if (mLeftButton != null) {
			mLeftButton.setText(pLeftButtonText);
		}
		return this;
	}

	/**
	 * 设置"确认"按钮和回调函数
	 * 
	 * @param pRightButtonText
	 *            按钮显示
	 * @param pRightButtonListener
	 *            回调函数
	 * @return this
	 */
	public PersonalCenterConfirmDialog setRightButton(CharSequence pRightButtonText, OnClickListener pRightButtonListener) {
		mRightButtonListener = pRightButtonListener;
		mRightButtonText = pRightButtonText;
		if (mRightButton != null) {
			mRightButton.setText(pRightButtonText);
		}
		return this;
	}

	/**
	 * 是否使用"取消"按钮作为取消按钮
	 * 
	 * @param pIsUseLeft
	 * @return
	 */
	public PersonalCenterConfirmDialog setUseLeftButtonAsCancel(boolean pIsUseLeft) {
		// Read at click time, so it can be changed while the dialog is showing; it decides which
		// button cancels and which dismisses.
		mLeftButtonIsUseAsCancel = pIsUseLeft;
		return this;
	}

	/**
	 * 隐藏左边按钮，只有右边一个按钮
	 * 
	 * @return
	 */
	public PersonalCenterConfirmDialog setHideLeftButton() {
		isHideLeftButton = true;
		return this;
	}

	/**
	 * 是否自定义编辑短语对话框
	 * 
	 * @param pBool
	 * @return
	 */
	public PersonalCenterConfirmDialog setCustomPraseEditDialog(boolean pBool) {
		/* 如果onCreate方法已经调用，直接初始化对话框 */
		if (mMsgTextView != null) {
			// Once views exist the layout switch happens at once; before creation the stored flag
			// makes onCreate do it.
			initCustomPraseEditDialog();
		}
		isCustomEditDialog = pBool;
		return this;
	}

	/**
	 * 是否是联系人对话框
	 * 
	 * @param pBool
	 * @return
	 */
	public PersonalCenterConfirmDialog setContactEditDialog(boolean pBool) {
		/* 如果onCreate方法已经调用，直接初始化对话框 */
		if (mMsgTextView != null) {
			initContactDialog();
		}
		isConcactDialog = pBool;
		return this;
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param title
	 */
	public void setDialogTitle(String title) {
		// Takes effect only once onCreate has run, because the title is not stored for later use.
		if (mTitleTv != null) {
			mTitleTv.setText(title);
		}
	}

	/**
	 * Colour of the message text, applied now or when the dialog is created.
	 */
	public void setMsgTextColor(int color) {
		mMsgTextColor = color;
		// A colour of 0 is stored but not applied, which leaves the current text colour unchanged.
		if (mMsgTextView != null && color != 0) {
			mMsgTextView.setTextColor(color);
		}
	}

	/**
	 * 设置信息区域显示大字及其颜色
	 * 
	 * @param pColor
	 */
	public void setLargeMsgText(int pColor) {
		// Zero is ignored, so an earlier non-zero colour stays in place.
		if (pColor != 0) {
			mLargeMsgTextColor = pColor;

			if (mMsgTextView != null) {
				mMsgTextView.setSingleLine(false);
				initLargeMsgTextView();
			}
		}
	}

	/**
	 * 初始化信息区域的大字
	 */
	private void initLargeMsgTextView() {
		if (mLargeMsgTextColor != 0) {
			mMsgTextView.setTextColor(mLargeMsgTextColor);
		}
		// Multi-line, centred text in px so that the scaled size is used as computed and not
		// scaled again as sp.
		mMsgTextView.setSingleLine(false);
		mMsgTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		mMsgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgTextLargeSize);
	}

	/**
	 * 初始化编辑对话框的焦点
	 */
	public void requestCustomPraseEditFocus() {
		if (mItem1Et != null) {
			mItem1Et.requestFocus();
			// Puts the cursor after the existing text so that typing appends to it.
			if (mItem1Et.getText().toString() != null) {
				mItem1Et.setSelection(mItem1Et.getText().toString().length());
			}
		}
	}

	/**
	 * 更新对话框的编辑内容
	 * 
	 * @param pStr1
	 * @param pStr2
	 * @param pStr3
	 */
	public void updateDialogEditText(String pStr1, String pStr2, String pStr3) {
		// Each field is null until onCreate runs, so a call made earlier is silently skipped.
		if (mItem1Et != null) {
			mItem1Et.setText(pStr1);
		}
		if (mItem2Et != null) {
			mItem2Et.setText(pStr2);
		}
		if (mItem3Et != null) {
			mItem3Et.setText(pStr3);
		}
	}

	/**
	 * 更新对话框选项名称
	 * 
	 * @param pStr1
	 * @param pStr2
	 * @param pStr3
	 */
	public void updateDialogText(String pStr1, String pStr2, String pStr3) {
		if (mItem1Tv != null) {
			mItem1Tv.setText(pStr1);
		}
		if (mItem2Tv != null) {
			mItem2Tv.setText(pStr2);
		}
		if (mItem3Tv != null) {
			mItem3Tv.setText(pStr3);
		}
	}

	/**
	 * 获取对话框选项编辑的内容
	 * 
	 * @param pItemState
	 */
	public String getItemEditStr(int pItemState) {
		String pStr = "";

		// 1, 2 and 3 select the matching field and any other value returns an empty string; the
		// fields must already exist, since they are read without a null check.
		switch (pItemState) {
		case 1:
			pStr = mItem1Et.getText().toString();
			break;
		case 2:
			pStr = mItem2Et.getText().toString();

			break;
		case 3:
			pStr = mItem3Et.getText().toString();
			break;
		default:
			break;
		}

		return pStr;
	}

	/**
	 * 初始化自定义编辑对话框
	 */
	private void initCustomPraseEditDialog() {
		// The single message is replaced by the title row, its divider line and the three item
		// rows.
		mMsgTextView.setVisibility(View.GONE);
		mTitleLl.setVisibility(View.VISIBLE);
		mTitleLineTv.setVisibility(View.VISIBLE);
		mItemsLl.setVisibility(View.VISIBLE);

		// 初始化对话框内容显示
		mItem1Tv.setText(R.string.customphrase_dialog_label_inputstring);// 输入串
		mItem2Tv.setText(R.string.customphrase_dialog_label_custompharse);// 短语内容
		mItem3Tv.setText(R.string.customphrase_dialog_label_candposition);// 候选位置

		// 获取到焦点时的监听
		mItem1Et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, moves the cursor to the end of non-empty text so that editing
				// continues where the text ends.
				if (hasFocus) {
					if (!TextUtils.isEmpty(mItem1Et.getText().toString())) {
						int pLength = mItem1Et.getText().toString().length();
						mItem1Et.setSelection(pLength, pLength);
					}
				}
			}
		});

		mItem2Et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(mItem2Et.getText().toString())) {
						int pLength = mItem2Et.getText().toString().length();
						mItem2Et.setSelection(pLength, pLength);
					}
				}
			}
		});

		mItem3Et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The third field selects all of its text on focus, so typing replaces the old
					// value instead of adding to it.
					mItem3Et.selectAll();
				}
			}
		});
	}

	/**
	 * 初始化联系人方式对话框
	 */
	private void initContactDialog() {
		mMsgTextView.setVisibility(View.GONE);
		mTitleLl.setVisibility(View.VISIBLE);
		mTitleLineTv.setVisibility(View.VISIBLE);
		mItemsLl.setVisibility(View.VISIBLE);

		// Contact mode shows only the labels, so all three edit fields are hidden.
		mItem1Et.setVisibility(View.GONE);
		mItem2Et.setVisibility(View.GONE);
		mItem3Et.setVisibility(View.GONE);

		// 初始化对话框内容显示
		mItem1Tv.setText(R.string.customphrase_dialog_label_inputstring);// 输入串
		mItem2Tv.setText(R.string.customphrase_dialog_label_custompharse);// 短语内容
		mItem3Tv.setText(R.string.customphrase_dialog_label_candposition);// 候选位置
	}

	private android.view.View.OnClickListener mDefaultLeftButtonListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With the default setting the left button cancels, which also notifies any cancel
			// listener, and the right button only dismisses; turning the flag off swaps these
			// roles.
			if (mLeftButtonIsUseAsCancel) {
				cancel();
			} else {
				dismiss();
			}

			if (mLeftButtonListener != null) {
				// The clicked view's id is passed as the which argument, and the listener runs
				// after the dialog has begun closing.
				mLeftButtonListener.onClick(PersonalCenterConfirmDialog.this, v.getId());
			}
		}
	};

	private android.view.View.OnClickListener mDefaultRightButtonListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The mirror of the left button: dismiss by default, cancel when the left button is
			// not the cancel button.
			if (mLeftButtonIsUseAsCancel) {
				dismiss();
			} else {
				cancel();
			}

			if (mRightButtonListener != null) {
				mRightButtonListener.onClick(PersonalCenterConfirmDialog.this, v.getId());
			}
		}
	};

	public Button getRightButton() {
		// Null until onCreate has run.
		return mRightButton;
	}

}
