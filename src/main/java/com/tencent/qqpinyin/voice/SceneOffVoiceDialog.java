/*
 * Builds the offline voice settings dialog shown from the input method. create() makes the dialog
 * and, given a SkinParam, ties its window to the keyboard's token view. The caller must register
 * listeners before the dialog is shown, because onCreate runs initViews once and attaches only the
 * listeners set by then. initViews scales the layout and the switch to the screen, loads the
 * switch state from SettingsManager and fills the list through the inner adapter. The adapter
 * reads the dialog's scale field for row heights, and refresh() redraws rows so their check marks
 * follow the saved scene.
 */
package com.tencent.qqpinyin.voice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinParam;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.widget.QSwitch;

/***
 *@Project: QQPinyin
 *@Description: 无网离线语音弹窗
 */
public class SceneOffVoiceDialog extends Dialog {

	// dialog 显示的内容
	private LinearLayout dialogLayout = null;
	// dialog 的上下文
	private Context context = null;
	// 标识当前选择模式
	private int sceneType = 0;

	// dialog 里的元素
	private QSwitch switchView;// 开关按钮
	private TextView stateText;// 开关未开启/开启
	private ListView sceneList;
	private SceneOffVoiceAdapter adapter;
	private TextView cancelView;
	private boolean voiceEnabled;
	private AdapterView.OnItemClickListener itemClickListener;
	private CompoundButton.OnCheckedChangeListener checkedListener;

	/**
	 * Set in initViews from the shorter screen side divided by ImeSkinController.designHeight; it
	 * stays 0 until onCreate has run.
	 */
	private float scale = 0.0f;// 标识 dialog 内元素要放大或缩小的倍数

	protected SceneOffVoiceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_offvoice_dialog);
		initViews();
	}

	private void initViews() {
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_linear);
		ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();

		// 执行适配
		int[] widthHeight = ScreenUtils.getScreenSize(context);

		// Uses the shorter side so portrait and landscape give the same scale, e.g. a 1080x1920
		// screen and a 1920x1080 screen both divide 1080.
		if (widthHeight[0] < widthHeight[1]) {
			scale = widthHeight[0] / ImeSkinController.designHeight;
		} else {
			scale = widthHeight[1] / ImeSkinController.designHeight;
		}
		if (layoutParams != null) {
			// The dialog box is sized from fixed design units; with a scale of 1.5 it becomes 900
			// by 639 pixels.
			layoutParams.width = (int) (600 * scale);
			layoutParams.height = (int) (426 * scale);

			dialogLayout.setLayoutParams(layoutParams);

		}

		//switch 控件的设置
		switchView = (QSwitch) findViewById(R.id.qswitch);
		float ww = context.getResources().getDimension(R.dimen.panel_sound_switch_min_width);
		float hh = context.getResources().getDimension(R.dimen.panel_sound_switch_min_height);
		float tt = context.getResources().getDimension(R.dimen.panel_sound_switch_thumb_textpadding);

		// Switch sizes come from dimension resources and are scaled by the same factor as the box,
		// so the switch keeps its proportion to the dialog.
		switchView.setSwitchMinHeight((int) (hh * scale));
		switchView.setSwitchMinWidth((int) (ww * scale));
		switchView.setThumbTextPadding((int) (tt * scale));

		// The switch and its label show the saved setting only at creation; later changes are left
		// to the checked listener the caller supplies.
		voiceEnabled = SettingsManager.getInstance().isVoiceOffSceneUsed();
		switchView.setChecked(voiceEnabled);
		// 根据当前开关状态，初始化文本内容
		stateText = (TextView) findViewById(R.id.state);
		if (!voiceEnabled) {
			stateText.setText("未开启");
		} else {
			stateText.setText("已开启");
		}

		sceneList = (ListView) findViewById(R.id.scene_list);
		
		cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		adapter = new SceneOffVoiceAdapter(context);
		sceneList.setAdapter(adapter);
		
		// Listeners are attached only if they were set before onCreate; a setter called after the
		// dialog is shown does not reach the views.
		if(checkedListener != null){
			switchView.setOnCheckedChangeListener(checkedListener);
		}
		if(itemClickListener != null){
			sceneList.setOnItemClickListener(itemClickListener);
		}
	
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener listener){
		checkedListener = listener;
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Factory to use instead of the protected constructor. With a non-null param, the window takes
	 * the window token of the keyboard's token view and the attached-dialog type, and
	 * FLAG_ALT_FOCUSABLE_IM is added. With a null param, the window keeps the defaults from its
	 * style.
	 */
	public static SceneOffVoiceDialog create(Context context, SkinParam param) {
		SceneOffVoiceDialog dialog = new SceneOffVoiceDialog(context,
				R.style.OffVoiceDialogStyle);

		if (param != null) { //根据输入法的状态调节dialog的窗口属性
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.token = param.getViewManager().getTokenView().getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		return dialog;
	}

	/**
	 * Requires onCreate to have run, since the adapter is created there; redrawing makes getView
	 * read the saved scene again.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Lists the offline scene choices and marks the one saved in settings.
	 */
	public class SceneOffVoiceAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private String[] disList = { "无网络时启用",
				"未连接Wi-Fi时启用" };

		public SceneOffVoiceAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return disList.length;
		}

		@Override
		public Object getItem(int position) {
			return disList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String s = disList[position];
			ViewHolder viewHolder = null;
			// Read on every row bind, so the check mark matches SettingsManager at draw time; the
			// value is stored in the dialog's sceneType field.
			sceneType = SettingsManager.getInstance().getVoiceOffScene();
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.scene_offvoice_dialog_list, null);
				viewHolder.disText = (TextView) convertView
						.findViewById(R.id.dis);
				viewHolder.chooseImage = (ImageView) convertView
						.findViewById(R.id.choose);

				convertView.setTag(viewHolder);

				// Row height is set only when a view is inflated, and recycled rows keep it. It
				// uses the dialog's scale, e.g. 104 * 1.5 = 156 pixels; when the row has no
				// LayoutParams, full-width AbsListView params are created.
				RelativeLayout rl = (RelativeLayout) convertView
						.findViewById(R.id.dialog_list_linear);
				ViewGroup.LayoutParams rllp = rl.getLayoutParams();
				if (rllp == null) {
					AbsListView.LayoutParams llp = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							(int) ((float) 104 * scale));
					rl.setLayoutParams(llp);
				} else {
					rllp.height = (int) ((float) 104 * scale);
					rl.setLayoutParams(rllp);
				}

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.disText.setText(s);
			// Hidden first because a recycled row may still show the mark from its previous
			// position; scene 1 marks row 0 and scene 2 marks row 1.
			viewHolder.chooseImage.setVisibility(View.INVISIBLE);
			if (sceneType == 1 && position == 0) {
				viewHolder.chooseImage.setVisibility(View.VISIBLE);
			} else if (sceneType == 2
					&& position == 1) {
				viewHolder.chooseImage.setVisibility(View.VISIBLE);
			} else if (sceneType == 3
					&& position == 2) {
				viewHolder.chooseImage.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView chooseImage;
			public TextView disText;
		}
	}
}
