/*
 * A Runnable base for background tasks that report to a Handler: subclasses fill the shared
 * message and post it, while cancel() sends one cancel notice and drops the handler so that
 * dispatchMessage and newMessage go silent afterwards.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class BaseTask implements Runnable{
	protected Message message;
	protected Context context;
	protected Handler handler;
	protected boolean finished;
	protected boolean cancelled;

	public BaseTask(Context context, Handler handler){
		// Holds the application context rather than the caller's, so the task keeps no
		// shorter-lived context reachable.
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.message = new Message();
		this.finished = false;
		this.cancelled = false;
	}

	public boolean isFinished(){
		return finished;
	}

	public Message getMessage(){
		return this.message;
	}
	
	/**
	 * 设置取消标记
	 *
	 */
	public void setCancelled(boolean b) {
		cancelled = b;
	}
	
	/**
	 * 取消当前的任务。
	 * 
	 * <p>设置取消标记并发送取消消息回主线程，之后该任务不再向主线程发送任何消息。
	 * 
	 */
	public synchronized void cancel() {
		setCancelled(true);
		if(handler != null){
			// 取消消息
			handler.sendEmptyMessage(268435456);
			//主线程已经收到了取消的请求，因此不再接受该线程的任何消息。
			handler = null;
		}
	}

	public synchronized void dispatchMessage(Message message){
		if(handler != null){
			handler.sendMessage(message);
		}
	}

	/**
	 * Returns null after cancel(), so callers must check before filling it.
	 */
	public synchronized Message newMessage(){
		if(handler != null){
			return new Message();
		}

		return null;
	}

	@Override
	public void run() {

	}

}
