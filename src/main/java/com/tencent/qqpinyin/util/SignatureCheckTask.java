/*
 * Runs a package-signature check on a background thread, then stores the result in SettingsManager
 * on the UI thread and shows a long toast when the check fails. It has to be executed with a
 * Context array whose first element is used for the toast.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tencent.qqpinyin.settings.SettingsManager;

public final class SignatureCheckTask extends AsyncTask {

	private Context context;

	@Override
	protected Object doInBackground(Object[] params) {
		// The parameters must really be a Context[] array; any other array type throws
		// ClassCastException here.
		Context[] c=(Context[])params;
		context = c[0];
		if (context == null) {
			// A null context skips the check and reports it as passed.
			return true;
		}
		return Boolean.valueOf(TSTCheckZipSignByPassBug.check());
	}

	@Override
	protected void onPostExecute(Object result){
		Boolean isValid= (Boolean)result;
		try {
		    // The result is saved before the toast, so a failure while showing the toast still
		    // leaves the result recorded.
		    SettingsManager.getInstance().setSignNameCheckResult(isValid);
		    if (!isValid) {
			    // The message is kept encoded and decoded with Base64 only when shown.
			    String string = Base64.decodeString(
			    		"IFFR6L6T5YWl5rOV6KKr5oG25oSP56+h5pS5LCDor7fkuIvovb3lrpjmlrnniYjmnKwg");
			    Toast.makeText(context, string, Toast.LENGTH_LONG).show();
		    }
		} catch (Exception e) {
			// Any exception in saving or showing the result is only logged, along with the result
			// value.
			Log.e("checker", ">>>>>>>>>>> result " + isValid);
		}
		super.onPostExecute(isValid);
    }
}
