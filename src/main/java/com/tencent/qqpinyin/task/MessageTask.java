/*
 * Base Runnable for tasks that hand one result Message to a Handler: subclasses fill message in
 * run and send it. The finished and canceled flags and the handler reference are shared state,
 * exposed to the owner through isFinished, getMessage, cancel and detach. The base run does
 * nothing.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class MessageTask implements Runnable {
	protected Context context;
	protected Handler handler;
	protected Message message;
	protected boolean finished;
	protected boolean canceled;

	public MessageTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

		this.message = new Message();
		this.finished = false;
		this.canceled = false;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final Message getMessage() {
		return this.message;
	}

	public final void cancel() {
		this.canceled = true;
	}

	public void run() {
	}

	/**
	 * Sends the fixed code 268435456 as an empty message, then clears handler, so later
	 * postMessage calls do nothing and obtainMessage returns null.
	 */
	public synchronized void detach() {
		this.canceled = true;
		if (this.handler != null) {
			this.handler.sendEmptyMessage(268435456);
			this.handler = null;
		}
	}

	public final synchronized void postMessage(Message message) {
		if (this.handler != null)
			this.handler.sendMessage(message);
	}

	/**
	 * Returns a newly constructed Message rather than one from the global pool, or null once
	 * detached.
	 */
	public final synchronized Message obtainMessage() {
		return this.handler != null ? new Message() : null;
	}
}
