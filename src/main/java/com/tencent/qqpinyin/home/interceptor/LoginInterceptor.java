/*
 * Router interceptor that continues navigation immediately for a logged-in user. Otherwise it
 * starts login through RemoteServiceProxy and resumes the chain from the login success callback,
 * so the requested page opens only after login succeeds.
 */
package com.tencent.qqpinyin.home.interceptor;

import android.os.RemoteException;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.modulebus.routerbus.IInterceptor;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;

@RouterSchema("/interceptor/LoginInterceptor")
public class LoginInterceptor implements IInterceptor {

    @Override
    public void interceptor(final Chain chain) {
        if (RemoteServiceProxy.getInstance(chain.getContext()).isLogin()) {
            chain.process();
        } else {
            chain.getRouterBuild().getBundle();
            LoginCallbackInterface.LoginCallbackStub stub = new LoginCallbackInterface.LoginCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {

                    try {
                        // The stub holds the final chain reference from the enclosing call and
                        // resumes it here, asynchronously, once login reports success.
                        if (chain != null) {
                            chain.process();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) throws RemoteException {
                }
            };
            // Navigation continues only through the stub's onSuccess; an error callback leaves the
            // chain unprocessed.
            RemoteServiceProxy.getInstance(chain.getContext()).login(chain.getContext(), stub,false);
        }

    }
}
