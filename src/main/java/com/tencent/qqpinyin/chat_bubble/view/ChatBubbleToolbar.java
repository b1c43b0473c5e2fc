/*
 * Top bar of the chat bubble board, with a close button, a share button and a send label, themed
 * from ToolboardSkin once inflated. bind supplies the IME context and ToolboardManager, then makes
 * the bar visible 10 ms later. suppressInputView hides the regular toolbar and sets the candidate
 * close state off, repeating the hide 10 ms later. restoreInputView reverses that and hides this
 * bar. Share opens a reused BubbleShareDialog only when the network is available.
 */
package com.tencent.qqpinyin.chat_bubble.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.keyboardstyle.ScaleRelativeLayout;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.UiUtils;

public class ChatBubbleToolbar extends ScaleRelativeLayout {

	private Context context;
	private ImageView closeButton;
	private TextView sendText;
	private ImageView shareButton;
	private View divider;

	private BubbleShareDialog shareTask;
	private ToolboardManager toolboard;
	private ToolboardSkin theme;

	private SkinComponents imeContext;
	private Bitmap closeBitmap;
	private Bitmap shareBitmap;

	public ChatBubbleToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatBubbleToolbar(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		findViews();
		// findViews must run first, because theming and listener setup write to the found views.
		applyTheme();
		super.onFinishInflate();
	}

	@Override
	public void scale(View v) {
		super.scale(v);
	}

	private void findViews() {
		sendText = (TextView) findViewById(R.id.send_tv);
		closeButton = (ImageView) findViewById(R.id.left_close);
		shareButton = (ImageView) findViewById(R.id.bubble_iv);
		divider = findViewById(R.id.bubble_toolbar_divider);

	}

	private void applyTheme() {
		// The theme field is replaced again in bind, but views themed here keep this skin's
		// colours.
		theme = SkinManager.getInstance().getToolboardConfig();
		closeBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.toolbar_left_close);
		StateListDrawable closeDrawable = theme.createIconStateDrawable(closeBitmap);
		closeButton.setImageDrawable(closeDrawable);
		sendText.setTextColor(theme.getToolbarTextColor());
		

		shareBitmap = HandwriteBitmapUtils.loadAssetBitmap("bubble/share.png", context);
		shareButton.setImageDrawable(theme.createIconStateDrawable(shareBitmap));
		divider.setBackgroundColor(theme.getToolbarDividerColor());
		divider.getLayoutParams().width = 1;
		View bottomLine = findViewById(R.id.v_bubble_bottom_line);
		// The default skin uses a night-tinted fixed colour for the bottom line, and other skins
		// use the theme's top divider colour. findViewById returns null when the layout has no
		// such view, hence the null check.
		int dividerColor=NightModeFilter.tintColor(0xFFBFC5D1);
		if(!BoardSwitches.isDefaultSkinActive()) {
			dividerColor=theme.getTopDividerColor();
		}
		if (bottomLine != null) {
			bottomLine.setBackgroundColor(dividerColor);
		}
		DeprecatedViewHelper.setBackground(this, new ColorDrawable(theme.getToolbarBackgroundColor()));

		setupShareButton();
		setupCloseButton();
	}

	private void setupCloseButton() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only dismisses the board; restoring the input view is left to
				// restoreInputView.
				ToolboardManager.dismissBoard();
			}
		});
	}

	private void setupShareButton() {
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
				PingbackLogger
				.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b933");
			}
		});
	}

	private void share() {
		if (DictConfigClient.isNetworkAvailable(context)) {
			// Created once on first share and then reused; it needs imeContext, so bind must have
			// run.
			if (shareTask == null) {
				shareTask = new BubbleShareDialog(context, imeContext);
			}
			shareTask.show(imeContext.getAnimator().getPanelView());
		} else {
			ToastUtil.getInstance(imeContext).show(context.getString(R.string.network_error_toast_text), 0);
		}
	}

	public void bind(SkinComponents skinComponents, ToolboardManager toolboardManager) {
		toolboard = toolboardManager;
		imeContext = skinComponents;
		theme = UiUtils.getToolBoardView(getContext());
		showDelayed();
		reserved();
	}

	private void showDelayed() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setVisibility(VISIBLE);
			}
		}, 10);
	}

	/**
	 * Shows the regular toolbar, sets the candidate close state on, and hides this bar. Below API
	 * 11 the candidate view is also invalidated explicitly.
	 */
	public void restoreInputView() {

		View toolbar = imeContext.getAnimator().getToolbar();
		if (toolbar != null) {
			toolbar.setVisibility(VISIBLE);
		}
		CandidateController cand = imeContext.getAnimator()
				.getCurrentCandidate();
		if (cand != null) {
			cand.updateICloseState(true);
		}
		if (Build.VERSION.SDK_INT < 11) {
			imeContext.getAnimator().getCandidateView().invalidate();
		}
		setVisibility(GONE);
	}

	/**
	 * Hides at once and again 10 ms later; the second pass returns early if the toolbar is already
	 * INVISIBLE.
	 */
	public void suppressInputView() {
		hideInputView();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				hideInputView();
			}
		}, 10);
	}

	private void hideInputView() {
		View toolbar = imeContext.getAnimator().getToolbar();
		// The early return means callback 5034 and the candidate state change happen only when the
		// toolbar goes from visible to hidden.
		if (toolbar.getVisibility() == INVISIBLE) {
			return;
		}
		imeContext.getMessageHandler().handleCallback(5034, 0, 0);
		if (toolbar != null) {
			toolbar.setVisibility(INVISIBLE);
		}
		CandidateController cand = imeContext.getAnimator()
				.getCurrentCandidate();
		if (cand != null) {
			cand.updateICloseState(false);
		}
		if (Build.VERSION.SDK_INT < 11) {
			View candView = imeContext.getAnimator().getCandidateView();
			if (candView != null) {
				candView.invalidate();
			}
		}
	}

	private void reserved() {
	}

}
