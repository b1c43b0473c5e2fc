/*
 * Runs the key-easter parser on the given path and reports the outcome to the handler, with what
 * set to 0 when parse returns true and 1 otherwise; without a handler the result is dropped.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.keyeaster.KeyEasterXmlFileParser;

public class AnalyKeyEasterXMLTask extends BaseTask {
	private KeyEasterXmlFileParser mKeyEasterXmlFileParser;

	private String xmlPath;

	public AnalyKeyEasterXMLTask(Context context, Handler handler,
			KeyEasterXmlFileParser parser, String xmlPath) {
		super(context, handler);
		this.mKeyEasterXmlFileParser = parser;
		this.xmlPath = xmlPath;
	}

	@Override
	public void run() {
		int what = mKeyEasterXmlFileParser.parse(xmlPath) ? 0 : 1;
		message.what = what;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

}
