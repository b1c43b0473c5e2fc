/*
 * Router interceptor that lets navigation continue at once when RemoteServiceProxy reports a bound
 * phone. Otherwise it starts the phone-binding flow and calls chain.process() only from that
 * flow's success callback, so the target page opens after binding succeeds.
 */
package com.tencent.qqpinyin.home.interceptor;

import android.os.RemoteException;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.modulebus.routerbus.IInterceptor;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;

@RouterSchema("/interceptor/BindPhoneInterceptor")
public class BindPhoneInterceptor implements IInterceptor {

    @Override
    public void interceptor(final Chain chain) {
        if(RemoteServiceProxy.getInstance(chain.getContext()).isBindPhone() ) {
            chain.process();
        } else {
            chain.getRouterBuild();
            LoginCallbackInterface.LoginCallbackStub loginCallbackStub = new LoginCallbackInterface.LoginCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    chain.process();
                }

                @Override
                public void onError(int errorCode, String errorMessage) throws RemoteException {
                }
            };
            // The chain stays paused until onSuccess runs; onError does not continue it, so
            // navigation stops there.
            RemoteServiceProxy.getInstance(chain.getContext()).loginBindPhone(chain.getContext(), loginCallbackStub);
        }
    }
}
