/*
 * Shows the user authorisation page and reports the choice to the caller through the activity
 * result. The agree checkbox starts checked with the declaration text hidden. Unchecking it shows
 * the declaration and changes the confirm button's label, and checking it again reverses both.
 * Confirm returns RESULT_OK when the box is checked and RESULT_CANCELED otherwise, then finishes.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.widget.PersonalCenterCheckbox;

/**
 * 用户授权页面。
 *
 */
public class PersonalCenterAuthorizeActivity extends CustomTitleBarActivity {
	
	/**
	 * log tag.
	 */
	private static final String TAG = "PersonalCenterMainActivity";
	
	/**
	 * 协议选择框。
	 */
	PersonalCenterCheckbox mAuthorizeDeclareAgreeCheck = null;
	
	/**
	 * 确定按钮。
	 */
	Button mConfirmButton = null;
	
	/**
	 * 授权声明文字。
	 */
	ViewGroup mAuthorizeDeclareLayout = null;
	
	public final static int GET_AUTHORIZE_AGREEMENT = 0;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        // requestWindowFeature has to come before setContentView, which is why it precedes the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.personal_center_authorize);
		
		TextView title_view = (TextView) findViewById(R.id.title);

		if (title_view != null) {
			title_view.setText(getTitle());
		}
		
		LinearLayout titleLineLayout = (LinearLayout)findViewById(R.id.title_line);
		if(titleLineLayout != null)
		{
			titleLineLayout.setVisibility(View.GONE);
		}
		
		mConfirmButton = (Button)findViewById(R.id.confirm);
		mAuthorizeDeclareAgreeCheck = (PersonalCenterCheckbox)findViewById(R.id.authorize_declare_agree_check);
		mAuthorizeDeclareLayout = (ViewGroup)findViewById(R.id.authorize_declare_layout);
		
		// Setting checked here happens before the listener is attached below, so the initial state
		// does not run the listener; the layout is hidden by hand to match it.
		mAuthorizeDeclareAgreeCheck.setChecked(true);
		mAuthorizeDeclareLayout.setVisibility(View.GONE);
		
		mConfirmButton.setOnClickListener(mConfirmListener);
		mAuthorizeDeclareAgreeCheck.setOnCheckedChangeListener(mAuthorizeDeclareAgreeListener);
	}
	
	/**
	 * 确定按钮事件处理逻辑。
	 */
	private View.OnClickListener mConfirmListener = new View.OnClickListener()
	{
		// The result depends only on the checkbox state at the moment of the click.
		public void onClick(View view)
		{
			//用户确认。
			if(mAuthorizeDeclareAgreeCheck.isChecked())
			{
				// 设置结果活动的成功。
				setResult(RESULT_OK, null);
				
			}
			else
			{
				//结束该活动，当前的调用者将得到一个没有授权的返回值。
				setResult(RESULT_CANCELED, null);
			}
			
			//结束该活动。
			finish();
		}
	};
	
	/**
	 * 授权声明Checkbox。
	 */
	private CompoundButton.OnCheckedChangeListener mAuthorizeDeclareAgreeListener = new CompoundButton.OnCheckedChangeListener()
	{
		// Checked hides the declaration and shows the finish label; unchecked shows the
		// declaration and the next label.
		public void onCheckedChanged(CompoundButton authorizeDeclareAgreeCheck, boolean isChecked)
		{
			if(isChecked)
			{	
				mAuthorizeDeclareLayout.setVisibility(View.GONE);
				mConfirmButton.setText(R.string.personal_center_finish_text);
			}
			else
			{
				mAuthorizeDeclareLayout.setVisibility(View.VISIBLE);
				mConfirmButton.setText(R.string.personal_center_next_text);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The back key returns false without passing through to the superclass handler; all other keys
	 * reach the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
