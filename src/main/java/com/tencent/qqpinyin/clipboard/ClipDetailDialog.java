/*
 * Shows one clip in a dialog with its content and time text, plus upload, delete, stick and close
 * controls. The upload and stick icons reflect the item's uploaded and stuck flags when the views
 * are bound. The three action buttons hand the item to the registered ClipDetailListener, and
 * close only dismisses. setListener has to be called before any action button is tapped, because
 * the click handlers call the listener directly.
 */
package com.tencent.qqpinyin.clipboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class ClipDetailDialog extends Dialog {
	private TextView contentText;
	private TextView timeText;
	private ClipDetailListener listener;
	private View uploadButton;
	private ImageView uploadIcon;
	private View deleteButton;
	private ImageView stickIcon;
	private View stickButton;
	private View closeButton;
	private ClipItem item = null;
	private Context context;

	public interface ClipDetailListener {
		void onUpload(ClipItem item);

		void onStick(ClipItem item);

		void onDelete(ClipItem item);
	}

	/**
	 * Tapping outside the dialog cancels it. The item is only read later, when onCreate binds the
	 * views.
	 */
	public ClipDetailDialog(Context context, ClipItem clipItem) {
		super(context, R.style.HotCateDictDialogStyle);
		this.item = clipItem;
		this.context = context;
		this.setCanceledOnTouchOutside(true);
	}

	public void setListener(ClipDetailListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_local_clip_full_screen);
		bindViews();
	}

	/**
	 * Views are looked up in the layout set by onCreate, so this must run after setContentView.
	 */
	private void bindViews() {

		contentText = (TextView) findViewById(R.id.dialog_content);
		contentText.setText(item.content);
		timeText = (TextView) findViewById(R.id.dialog_time);
		timeText.setText(item.timeText);

		uploadButton = findViewById(R.id.dialog_upload);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onUpload(item);
			}
		});
		uploadIcon = (ImageView) findViewById(R.id.dialog_upload_img);
		// Icons are chosen once here, so changing item.uploaded or item.stuck later does not
		// refresh them while the dialog stays open.
		if (!item.uploaded) {
			uploadIcon.setImageResource(R.drawable.detail_upload);
		} else {
			uploadIcon.setImageResource(R.drawable.detail_uploaded);
		}

		deleteButton = findViewById(R.id.dialog_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(item);
			}
		});

		stickButton = findViewById(R.id.dialog_stick);
		stickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onStick(item);
			}
		});
		stickIcon = (ImageView) findViewById(R.id.dialog_stick_img);
		if (!item.stuck) {
			stickIcon.setImageResource(R.drawable.detail_stick);
		} else {
			stickIcon.setImageResource(R.drawable.detail_cancelstick);
		}

		closeButton = findViewById(R.id.dialog_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipDetailDialog.this.dismiss();
			}
		});
	}
}
