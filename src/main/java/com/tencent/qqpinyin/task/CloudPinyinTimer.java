/*
 * Countdown that, unless the base has been cancelled meanwhile, starts the cloud fetch on expiry;
 * ticks do nothing.
 */
package com.tencent.qqpinyin.task;

import android.os.CountDownTimer;

class CloudPinyinTimer extends CountDownTimer {
	final CloudPinyinBase base;
	CloudPinyinTimer(CloudPinyinBase cloudpinyinbase,long millisInFuture,
			long countDownInterval) {
	
		super(millisInFuture, countDownInterval);
		base = cloudpinyinbase;
	}

	@Override
	public void onFinish() {
		if(base.cancelFlag){
			return;
		}else {
			base.doGettingCloudPinyinThread();
			}
	}
	@Override
	public void onTick(long millisUntilFinished) {

	}

}
