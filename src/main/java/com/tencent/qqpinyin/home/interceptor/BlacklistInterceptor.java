/*
 * Router interceptor that, while PostManager.isSuccess() is true, shows PostManager's message as a
 * long toast and halts navigation; otherwise it passes the chain on.
 */
package com.tencent.qqpinyin.home.interceptor;

import android.widget.Toast;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.modulebus.routerbus.IInterceptor;
import com.tencent.qqpinyin.home.module.PostManager;
import com.tencent.qqpinyin.util.ToastUtil;

@RouterSchema("/interceptor/blacklist")
public class BlacklistInterceptor implements IInterceptor {

    @Override
    public void interceptor(Chain chain) {
        if(PostManager.getInstance().isSuccess()) {
            ToastUtil.makeText(chain.getContext(), PostManager.getInstance().getMessage(), Toast.LENGTH_LONG).show();

        } else {
            chain.process();
        }
    }
}
