/*
 * AlertDialog builder that acts as its own listener and keeps what the user picked, so the caller
 * can read it after the dialog closes. Four constructors build a message dialog, a single-choice
 * list, a multi-choice list, or a dialog around a custom view. GetChoise, GetMultiChoise and
 * GetInputText return the matching state.
 */
package com.tencent.qqpinyin.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class MyAlertDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener,DialogInterface.OnMultiChoiceClickListener{

	/**
	 * Static, so each new dialog overwrites the context used by all instances.
	 */
	private static Context mContext;
	private View insertView;
	private int singleChoise;
	private boolean[] multiChoises;
	public MyAlertDialog(Context context,String title,String message,int buttonNum)
	{
		super(context);
		mContext = context;
		singleChoise = 0;
		this.setTitle(title);
		this.setMessage(message);
		// buttonNum 1 gives OK only, 2 gives OK and Cancel; any other value adds no buttons.
		if(buttonNum == 1)
		    setPositiveButton(mContext.getString(R.string.ok), this);
		if(buttonNum == 2)
		{
			this.setPositiveButton(mContext.getString(R.string.ok), this);
			this.setNegativeButton(mContext.getString(R.string.cancel), this);
		}
		setIcon(R.drawable.icon);
	}

	public MyAlertDialog(Context context,String title,int arrayID)
	{
		super(context);
		mContext = context;
		this.setTitle(title);
		setSingleChoiceItems(arrayID,0,this);
		this.setPositiveButton(mContext.getString(R.string.ok), this);
		this.setNegativeButton(mContext.getString(R.string.cancel), this);
		setIcon(R.drawable.icon);
	}
	
	public MyAlertDialog(Context context,String title,int arrayID,boolean selected[]){
		super(context);
		mContext = context;
		this.setTitle(title);
		// The caller's array is kept and written in place as boxes are toggled, so the caller sees
		// the changes without calling GetMultiChoise.
		this.multiChoises = selected;
		setMultiChoiceItems(arrayID, selected, this);
		this.setPositiveButton(mContext.getString(R.string.ok), this);
		this.setNegativeButton(mContext.getString(R.string.cancel), this);
		setIcon(R.drawable.icon);
	}
	
	public MyAlertDialog(Context context,String title,View insertView,int buttonNum)
	{
		super(context);
		mContext = context;
		this.insertView = insertView;
		this.setView(insertView);
		this.setTitle(title);
		if(buttonNum == 1)
		    setPositiveButton(mContext.getString(R.string.ok), this);
		if(buttonNum == 2)
		{
			this.setPositiveButton(mContext.getString(R.string.ok), this);
			this.setNegativeButton(mContext.getString(R.string.cancel), this);
		}
		setIcon(R.drawable.icon);
	}

	/**
	 * Handles both list rows (which is the row index) and the OK/Cancel buttons (which is a
	 * DialogInterface.BUTTON_* constant); the last event wins.
	 */
	public void onClick(DialogInterface diaInterface, int which)
	{
		singleChoise = which;
	}
	
	public void onItemSelected(AdapterView<?> a, View v, int position, long id) {

	}
	
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	public int GetChoise()
	{
		return singleChoise;
	}
	
	public String GetInputText()
	{
		// Only valid after the custom-view constructor with a TextView such as EditText; otherwise
		// insertView is null or the cast fails.
		return ((TextView)insertView).getText().toString();
	}

	@Override
	public void onClick(DialogInterface dialog, int pos, boolean isCheck) {
		multiChoises[pos] = isCheck;
	}
	
	public boolean[] GetMultiChoise(){
		return multiChoises;
	}
}
