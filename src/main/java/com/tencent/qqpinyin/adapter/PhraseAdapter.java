/*
 * Backs a ListView of phrases, each a Bundle whose "content" string fills one row, with a per-row
 * checkbox that shows only in delete mode. phraseCheckedList runs parallel to the phrase list and
 * is rebuilt all false by initList. setPhraseContentArray must be called before the list is drawn,
 * since getCount reads the phrase list directly. showAlertDialog opens an edit dialog for one
 * phrase. On confirm it saves the text through the UsefulExpressionTask, reloads the category's
 * list from it and refreshes the rows, while onFocusChange shows or hides the soft keyboard a
 * little after focus changes.
 */
package com.tencent.qqpinyin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.KeyboardDialog;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.task.UsefulExpressionTask;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;

public class PhraseAdapter extends BaseAdapter {
	
	Context mContext;
	private UsefulExpressionTask phraseTask = null;
	LayoutInflater mInflater;
	private CharSequence categoryName = "常用语";
	boolean flagEdi;
	/**
	 * Delete mode: when it is set, rows show their checkbox and every notifyDataSetChanged resets
	 * all checks to false.
	 */
	public boolean flagDel;
	ArrayList<Bundle> mPhreaseContentArrayList;
	/**
	 * Holds one Boolean per phrase at the same index; getView reads it only in delete mode.
	 */
	public ArrayList<Boolean> phraseCheckedList;
	/** 编辑内容 */
	public static final int EDIT_CONTENT = 3;
	private int cid;
	
	/**
	 * Rows inflate from the application context, while the dialogs use mContext.
	 */
	public PhraseAdapter(Context context, UsefulExpressionTask phraseTask){
		mContext = context;
		this.phraseTask = phraseTask;
		mInflater = LayoutInflater.from(
	               QQPYInputMethodApplication.getApplictionContext());
	}

	public void setPhraseContentArray(ArrayList<Bundle> list) {
		phraseCheckedList = new ArrayList<Boolean>();
		mPhreaseContentArrayList = list;
		initList();
	}

	@Override
	public int getCount() {
		return mPhreaseContentArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhreaseContentArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			// Inflated once per new row view; the ViewHolder stored as the tag saves both
			// findViewById calls when the view is reused.
			convertView = mInflater.inflate(R.layout.phrase_content_full_screen, null);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.phrase_content_check);
			holder.contentView = (TextView)convertView.findViewById(R.id.phrase_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bundle phraseContentBundle = mPhreaseContentArrayList.get(position);
		String phraseContent = phraseContentBundle.getString("content");
		holder.contentView.setText(phraseContent);
		if (flagDel){
			holder.checkBox.setVisibility(View.VISIBLE);
			// Checkbox state is set again on every bind because the row view may be reused from
			// another position.
			holder.checkBox.setChecked(phraseCheckedList.get(position));
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder{
		public CheckBox checkBox;
		public TextView contentView;
	}

	public void setDele(boolean flag,int cid_) {
		flagDel = flag;
		cid = cid_;
		notifyDataSetChanged();
	}

	public void setCategory(CharSequence Category_) {
		categoryName = Category_;
	}

	private void initList() {
		// The size matches the phrase list at the time of the call, so the list must be rebuilt
		// whenever the phrase list changes length.
		phraseCheckedList = new ArrayList<Boolean>();
		int count = mPhreaseContentArrayList.size();
		for (int i = 0; i < count; i ++){
			phraseCheckedList.add(false);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilding here keeps the check list the same length as a replaced or edited phrase list
		// while delete mode is on. It also means any notify clears the user's checks.
		if (flagDel) {
			initList();
		}
		super.notifyDataSetChanged();
	}

	public void referenceData(ArrayList<Bundle> contentsBundle) {
		// Outside delete mode the check list is not resized here; setDele(true) rebuilds it
		// through notifyDataSetChanged before getView reads it.
		this.mPhreaseContentArrayList = contentsBundle;
		notifyDataSetChanged();
	}
	
	private void onFocusChange(EditText edit, final boolean hasFocus) {
        // Runs 100 ms later on the calling thread's looper, after the dialog's focus has changed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	InputMethodManager inputManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus)
                    inputManager
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                else {
                    if (mContext != null) {
                        // Hiding needs a window token, taken from the view that holds focus in the
                        // activity. mContext is cast to Activity on this path, so it must be one.
                        if (((Activity) mContext).getCurrentFocus() != null) {
                            IBinder windowToken = ((Activity) mContext)
                                    .getCurrentFocus().getWindowToken();
                            if (windowToken != null)
                                inputManager.hideSoftInputFromWindow(
                                        windowToken,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            }
        }, 100);
    }
	
	public void showAlertDialog(int type, final int categoryId, final long contentId, final int position) {		
		final KeyboardDialog dialog = new KeyboardDialog(mContext, R.style.PhraseDialog, false);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		if(type == EDIT_CONTENT){
			final View view = inflater.inflate(R.layout.phrase_alert_edit_or_new_item, null);
			dialog.setContentView(view);
			TextView titleTxt = (TextView) view.findViewById(R.id.phrase_dialog_title);
			titleTxt.setText(categoryName + "·" + "编辑内容");
			
			final EditText input = (EditText)view.findViewById(R.id.edtInput);
			input.setText(mPhreaseContentArrayList.get(position).getString("content"));
			input.setFocusable(true);
			input.requestFocus();
			input.setText(mPhreaseContentArrayList.get(position).getString("content"));  
			// Places the cursor at the end of the existing text.
			input.setSelection(mPhreaseContentArrayList.get(position).getString("content").length());
			onFocusChange(input, true);
			
			view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance(
							QQPYInputMethodApplication.getApplictionContext())
							.playKeyFeedback(true, null, 5);
					// Text made only of whitespace counts as empty and is refused with a toast.
					if (input.getText().toString().length() > 0 && !input.getText().toString().trim().equals("")){
						phraseTask.editContent(categoryId, contentId, input.getText().toString());
						Bundle contentsBundle = phraseTask.getContentsBundle(categoryId);
						// The phrase list is replaced by the one the task returns under "list",
						// not edited in place, so anyone holding the old list keeps the old
						// contents.
						mPhreaseContentArrayList = (ArrayList<Bundle>) contentsBundle.get("list");
						onFocusChange(input, false);
						notifyDataSetChanged();
						dialog.dismiss();
					} else {
						ToastUtil.makeText(mContext, "内容不能为空", 0).show();
					}
				}
			});
			
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance(QQPYInputMethodApplication.getApplictionContext())
					.playKeyFeedback(true, null, 5);
					onFocusChange(input, false);
					dialog.dismiss();
				}
			});
		}

		dialog.show();
	}

}
