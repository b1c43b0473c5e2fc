/*
 * Shows a dialog that lists a contact's details as one checkable list per group and, on OK,
 * commits the checked entries as text through the platform. Callers set the name and parent view,
 * call getContactInfoFromService to load groups for that name, and then call show. show rebuilds
 * the layout and the dialog each time. itemSelectCount follows checkbox changes to enable or
 * disable OK, and getSelectContent reads the checkbox state back from the list rows when OK is
 * pressed.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出联系人信息对话框显示并且提供选择作用，如果选择了联系人信息则将信息输入到编辑框中，否则取消整个对话框显示。
 * 
 */

public class ContactInfoDialog implements DialogInterface.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private Context mContext = null;
	private IQSParam qsParam = null;
	
	private View mDialogView = null;
	private LayoutInflater inflater = null;			// 布局加载器

	private View parentView = null;					// 对话框的父控件，以便弹出对话框
	private String contactName = null;				// 联系人名称
	/**
	 * Holds ContactGroup objects; getContactInfoFromService replaces it wholesale.
	 */
	private List mContactData = new ArrayList();	// 供dialog显示的数据
	/**
	 * Starts at 1 in initWidget for the preselected first row; each checkbox change moves it by
	 * one.
	 */
	private int itemSelectCount = 0;				// 选择的ITEM个数
	private AlertDialog mDialog = null;
	/**
	 * Created once and reused; later calls only replace its view and title.
	 */
	private QAlertDialog mDialogBuilder = null;
	private LinearLayout contactInfoList = null;
	/**
	 * Also decides which DataLogger event OK records.
	 */
	private boolean isIncludeName = true;			// 输出内容是否包含姓名

	/**
	 * 构造和系统初始化
	 */
	public ContactInfoDialog(IQSParam param) {

		this.qsParam = param;
		
		// The context is the platform's service rather than an activity, so the dialog window
		// takes its token from parentView instead.
		this.mContext = param.getPlatform().getService();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * 获取联系人listview
	 * @param contactInfo
	 * @return
	 */
	private ListView getContactListView(ContactGroup contactInfo, View header, boolean isDefaultSelectFirst) {
		ListView listView = new ContactListView(mContext);
		// The header is added before setAdapter, which older ListView versions require.
		if(header != null)
			listView.addHeaderView(header);
		ContactListViewAdapter adapter = new ContactListViewAdapter(contactInfo.getContacts(), this, mContext);
		// Only the first group preselects a row, which matches the initial itemSelectCount of 1.
		adapter.setDefaultSelectFirst(isDefaultSelectFirst);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		// Row clicks come back to onItemClick, which toggles that row's checkbox.
		listView.setOnItemClickListener(this);
		return listView;
	}
	
	/**
	 * 从指定的联系人listview中获取选中的数据
	 * @param contactInfoListView
	 * @return
	 */
	private String getListViewSelectContent(ListView contactInfoListView){
		StringBuffer resultSB = new StringBuffer();
		int countNum = 0;
		// getChildCount covers only the rows currently laid out, so rows outside the visible area
		// are not read.
		int childCount = contactInfoListView.getChildCount();
		for(int i=0; i<childCount; i++){
			View item = contactInfoListView.getChildAt(i);
			ContactListViewAdapter.ViewHolder holder = (ContactListViewAdapter.ViewHolder)item.getTag();
			// Checkable rows carry a ViewHolder tag. The header TextView has none and falls
			// through to the next branch, which prefixes the group name. For example, header N
			// with one checked row, key Mobile and value 123, gives "N: Mobile 123 ".
			if((holder != null) && (holder.checkBox.isChecked())){
				CharSequence type = holder.keyView.getText();
				CharSequence contact = holder.valueView.getText();
				resultSB.append(type);
				resultSB.append(" ");
				resultSB.append(contact);
				resultSB.append(" ");
				countNum++;
			} else if(item instanceof TextView){
				if(this.isIncludeName) {
					resultSB.append(((TextView)item).getText());
					resultSB.append(": ");
				}
			}
		}
		// 如果没有选中相应的contact,就不显示
		if(countNum > 0){
			return resultSB.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * 从布局中获取选择的内容
	 * @return
	 */
	private String getSelectContent(){
		StringBuffer insertSB = new StringBuffer();
		int count = 0;
		if(contactInfoList == null)
			return "";
		int childCount = contactInfoList.getChildCount();
		for(int i=0; i<childCount; i++){
			View item = contactInfoList.getChildAt(i);
			
			// Only ListView children are read. A group with no checked row yields "", so no empty
			// separator is added. Groups with checked rows are joined with a full-width semicolon,
			// and trim removes the trailing space each row leaves.
			if(item instanceof ListView){
				String selectContent = getListViewSelectContent((ListView)item);
				if(selectContent.length() > 0){
					if(count > 0)
						insertSB.append("；");
					insertSB.append(selectContent);
					count++;
				}
			}
		}		
		return insertSB.toString().trim();
	}


	/**
	 * init dialog
	 */
	private void initDialog(View view) {
		if (mDialogBuilder == null) {
			mDialogBuilder = new QAlertDialog(mContext);
			mDialogBuilder.setCancelable(true);
			mDialogBuilder.setIcon(R.drawable.icon);
			mDialogBuilder.setNegativeButton(R.string.cancel, this);
			mDialogBuilder.setPositiveButton(R.string.ok, this);
			mDialogBuilder.setTitle(mContext.getString(R.string.contact_tip_choose_input_type));
		}
		
		// Without a visible, attached parent, the dialog is not built and mDialog becomes null,
		// which makes show skip the display.
		if ((parentView == null) || (!parentView.isShown())
				|| (parentView.getWindowToken() == null)) {
			mDialog = null;
			return;
		}
		mDialogBuilder.setView(view);
		// The contact name replaces the generic title from the one-time builder setup on every
		// call.
		mDialogBuilder.setTitle(contactName);
		
		// A new AlertDialog is created from the shared builder on each call.
		mDialog = mDialogBuilder.create();
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = parentView.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * 初始化窗口部件
	 * 	这里根据联系人信息动态加载不同的listview
	 */
	private void initWidget() {
		// A fresh layout is inflated on each call, so no checkbox state carries over between
		// shows.
		mDialogView = inflater.inflate(R.layout.contacts_share_dialog, null);
		contactInfoList = (LinearLayout)mDialogView.findViewById(R.id.contact_info_list);
		contactInfoList.removeAllViews();
		itemSelectCount = 1;	// 用于初始化时默认选择第一项内容，因此初始为1
		if(mContactData != null){
			int listSize = mContactData.size();
			for(int i=0; i<listSize; i++){
				ContactGroup contactInfo = (ContactGroup)mContactData.get(i);
				TextView headerView = new TextView(mContext);
				headerView.setText(contactInfo.getName());
				ListView listView = getContactListView(contactInfo, headerView, i == 0);			
				contactInfoList.addView(listView);
			}
		}
		
	}
	
	/**
	 * 获取联系人数据
	 * 	从联系人池中按名字获取数据
	 */
	public void getContactInfoFromService(){
		if(mContactData != null){
			mContactData.clear();
		}
		
		// The name is looked up in the ContactManager pool, and ContactsQuery turns the returned
		// strings into groups.
		String[] orignContentStr = ContactManager.getInstance().getFromPool(contactName);	// 从联系人池中获取特定联系人信息
		
		mContactData = ContactsQuery.queryGroups(mContext, orignContentStr);
	}

	/**
	 *  获取联系人名
	 * @return
	 */
	public String getContactName() {
		return contactName;
	}
	
	/**
	 *  获取父控件
	 * @return
	 */
	public View getParentView() {
		return parentView;
	}
	
	/**
	 * 隐藏对话框
	 */
	public void hide(){
		if(mDialog != null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * 判断当前的数据是否为空
	 * @return
	 */
	public boolean isContactInfoNull(){
		// Only the first group is checked: the data counts as empty when there is no group or when
		// the first group has no contacts, even if later groups have some.
		if(mContactData.size() > 0){
			ContactGroup contactInfo = (ContactGroup)mContactData.get(0);
			if(contactInfo.getContactCount() > 0){
				return false;
			}
		}
		return true;
	}

	/** 
	 * OnCheckedChangeListener 监听实现
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			itemSelectCount++;
		} else {
			itemSelectCount--;
		}

		// For example, the count starts at 1 for the preselected row; unchecking it gives 0 and
		// disables OK, and checking any row raises the count and enables OK again.
		if((itemSelectCount <= 0) && (mDialog != null)){
			mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		} else {
			mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}
	}
	
	/**
	 * 对话框按钮监听实现
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The text is gathered from the live views at click time and committed through the
			// platform; AlertDialog then closes itself.
			String insertStr = getSelectContent();
			qsParam.getPlatform().commitString(insertStr);
			if(this.isIncludeName)	// 默认设置为包含姓名为第一项，因此当包含姓名表示正在长按候选词，因此打点
				DataLogger.getInstance().log(DataLogger.LONG_PRESS_CAND_CONTACT_INSERT_COUNT);
			else
				DataLogger.getInstance().log(DataLogger.CONTACT_INFO_DIALOG_CLICK_OK);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		}
	}


	/**
	 * item监听实现
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(view != null){
			// setChecked fires onCheckedChanged, so row clicks and direct taps on the checkbox
			// both update itemSelectCount. A header row has no such checkbox and is ignored.
			CheckBox check = (CheckBox)view.findViewById(R.id.contact_key_select);
			if(check != null)
				check.setChecked(!check.isChecked());
		}
	}	

	/**
	 * seter
	 */
	public void setContactName(String username) {
		this.contactName = username;
	}

	/**
	 * 设置是否在文本框中包含姓名
	 * @param isIncludeName
	 */
	public void setIncludeName(boolean isIncludeName) {
		this.isIncludeName = isIncludeName;
	}
	
	/**
	 * 设置对话框的父控件
	 */
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	/**
	 * 显示已加载的的联系人信息
	 */
	public void show() {
		// initWidget must build mDialogView before initDialog wraps it in the dialog.
		initWidget();
		initDialog(mDialogView);
		if (mDialog != null) {
			// The two platform messages are sent only when the dialog was actually built, just
			// before it appears.
			qsParam.getNotify().msgProc(1013, 225, 50);
			qsParam.getNotify().msgProc(5034, 0, 0);
			mDialog.show();
		}
	}
}
