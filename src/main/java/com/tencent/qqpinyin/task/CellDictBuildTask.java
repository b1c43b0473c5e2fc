/*
 * Rebuilds the combined cell-dictionary binary from every installed cell dictionary plus one new
 * .scel file, and turns the result into a code. The installed list comes from a
 * semicolon-separated settings string. run() posts the outcome through the inherited message and
 * handler, while checkCellDict() returns the same 1/2 code directly to its caller.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.server.CellDictUtil;
import com.tencent.qqpinyin.settings.SettingsManager;

import java.util.ArrayList;

public class CellDictBuildTask extends BaseTask {

	private String dictName = null;
	
	public CellDictBuildTask(Context ctx, Handler handler, String dictName) {
		super(ctx, handler);
		this.dictName = dictName;
	}
	
	/**
	 * Names become "<entry>.scel" for each installed entry: "a;b" gives a.scel and b.scel,
	 * followed by dictName with the scel directory prefix cut off. dictName must start with that
	 * directory, because the cut is done purely by length. A result of -1 from buildCellBin means
	 * failure.
	 */
	private int buildCellDict(String dictName) {
		int ret = -1;

		byte[] buffer = new byte[4096];
		ArrayList<String> cellDictNames = new ArrayList<String>();
		String versions = SettingsManager.getInstance().getCellInstalled();
		if (versions != null && !versions.equals("")) {
			String[] vs = versions.split(";");
			for (String v : vs) {
				cellDictNames.add(v + ".scel");
			}
		}

		String subDictName = dictName.substring(ReportParamBuilder.getScelCellDir().length());
		cellDictNames.add(subDictName);
		ret = CellDictUtil.buildCellBin(
				QQPYInputMethodApplication.getApplictionContext(),
				cellDictNames, buffer);

		return ret;
	}

	@Override
	public void run() {
		finished = false;
		message.arg1 = buildCellDict(dictName);
		// what is 1 for any result other than -1 and 2 otherwise, while arg1 keeps the raw result.
		message.what = (message.arg1 != -1) ? 1 : 2;
		
        if (handler != null) {
            handler.sendMessage(message);
        }

		finished = true;
	}

	public int checkCellDict() {
		int ret = buildCellDict(dictName);
		return (ret != -1) ? 1: 2;	// 1: success, 2: error
	}

}
