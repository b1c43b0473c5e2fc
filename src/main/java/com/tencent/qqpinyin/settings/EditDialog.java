/*
 * Alert dialog builder holding one EditText preset with the given text. Its OK and Cancel buttons
 * both call the empty onClick, so they only close the dialog, and the text is read back with
 * getInputText.
 */
package com.tencent.qqpinyin.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tencent.qqpinyin.R;

public class EditDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener
{
	EditText editText;
	public EditDialog(Context context,String title, String source)
	{
		super(context);
		editText = new EditText(context);
		editText.setText(source);
		setView(editText);
		setTitle(title);	
		setPositiveButton(context.getString(R.string.ok), this);
		setNegativeButton(context.getString(R.string.cancel), this);
   }
	
	public void onClick(DialogInterface diaInterface, int which)
	{
	}
	
	public String getInputText()
	{
		return editText.getText().toString();
	}

}
