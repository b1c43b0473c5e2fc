/*
 * Wraps an Activity's content root, a support Fragment's container child or any attached View in a
 * LoadingAndRetryLayout that takes the wrapped view's place in its parent, then fills the loading,
 * retry and empty slots from the callback or from static default layouts. After construction the
 * manager only forwards show calls to that layout, keeping the callback to look up the TextView
 * ids for messages. The static default ids are 0 until setDefaultLayouts runs, so it has to be
 * called before create for defaults to appear.
 */
package com.tencent.qqpinyin.skinstore.loadandretry;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.qqpinyin.R;


/**
 * 封装的侵入式的Loading管理器，可对加载中、加载错误进行统一的自定义/默认管理。
 * 另外还管理一个空状态（请求成功但没有内容）。
 *
 *   loadManager = LoadingAndRetryManager.create(this , new LoadingAndRetryCallback() {...
 *
 *   加载中：loadManager.showLoading();
 *   加载失败：loadManager.showRetry();
 *   显示内容：loadManager.showContent();
 *   加载成功但无内容：loadManager.showEmpty();
 *
 *
 * {@link LoadingAndRetryCallback} 这里定义了用于显示几种状态的布局，支持定义默认的和动态需要自定义的复合需求。
 *
 */
public class LoadingAndRetryManager {

    private LoadingAndRetryCallback callback;
    /**
     * Shared by every manager in the process; 0 means the state gets no view unless the callback
     * supplies one.
     */
    public static int defaultLoadingLayout;
    public static int defaultRetryLayout;
    public static int defaultEmptyLayout;

    public LoadingAndRetryLayout layout;
    /**
     * Field initializers run before the constructor body, so this substitute is ready when a null
     * callback is passed; its retry hook does nothing.
     */
    public LoadingAndRetryCallback defaultCallback = new LoadingAndRetryCallback() {
        @Override
        public void onRetryViewCreated(final View view) {
        }
    };

    public LoadingAndRetryManager(Object targetContext, LoadingAndRetryCallback callback) {
        ViewGroup parentView;
        int activityRootViewIndex = 0;
        View activityRootView;

        if (callback == null) {
            callback = defaultCallback;
        }
        this.callback = callback;

        Context context;
        if (targetContext instanceof Activity) {
            context = ((Activity) targetContext);
            // For an Activity the parent is the window's content frame and the wrapped view is its
            // first child.
            parentView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        } else if (targetContext instanceof Fragment) {
            Fragment fragment = ((Fragment) targetContext);
            context = fragment.getActivity();
            // The fragment's view must already exist and be attached; the wrapped view is the
            // parent's child at index 0, which is the fragment's view only when it sits there.
            parentView = (ViewGroup) fragment.getView().getParent();
        } else if(targetContext instanceof View) {
            View view = (View) targetContext;
            parentView = (ViewGroup) view.getParent();
            context = view.getContext();
        } else {
            // Any other argument type throws; a View is accepted as well despite the message.
            throw new IllegalArgumentException(
                "the argument's type must be Fragment or Activity: init(context)");
        }
        int childCount = parentView.getChildCount();
        if(targetContext instanceof View){
            activityRootView = (View) targetContext;
            // Finds the view's position so the wrapper goes back in the same slot, e.g. the third
            // child gives index 2; Activity and Fragment keep index 0.
            for(int i = 0; i < childCount; i++){
                if(parentView.getChildAt(i) == activityRootView){
                    activityRootViewIndex = i;
                    break;
                }
            }
        }else {
            activityRootView = parentView.getChildAt(0);
        }
        // A view can have only one parent, so it must leave the old parent before setContentView
        // adds it to the wrapper.
        parentView.removeView(activityRootView);

        //将activity/fragment 根布局加到新建的LoadingAndRetryLayout中(被替换的根布局)
        LoadingAndRetryLayout layout = new LoadingAndRetryLayout(context);
        // Reusing the wrapped view's params gives the wrapper the same size and placement in the
        // parent.
        ViewGroup.LayoutParams params = activityRootView.getLayoutParams();
        parentView.addView(layout, activityRootViewIndex ,params);
        layout.setContentView(activityRootView);

        // Call order sets stacking inside the FrameLayout: content first, then loading, retry and
        // empty, each drawn above the previous.
        applyLoadingView(callback, layout);
        applyRetryView(callback, layout);
        applyEmptyView(callback, layout);

        // Each hook receives null when its slot stayed empty.
        callback.onRetryViewCreated(layout.getRetryView());
        callback.onLoadingViewCreated(layout.getLoadingView());
        callback.onEmptyViewCreated(layout.getEmptyView());
        this.layout = layout;
    }

    /**
     * Must run before create for the default layouts to be used; it only assigns the three static
     * ids.
     */
    public static void setDefaultLayouts() {
        defaultRetryLayout = R.layout.base_retry; //网络请求失败，点击重测的布局
        defaultLoadingLayout = R.layout.base_loading; //正在加载的布局
        defaultEmptyLayout = R.layout.base_empty; //内容空的布局
    }

    /**
     * Precedence is the callback's layout id, then the callback's view, then the static default
     * id; with none of these no empty view exists and showEmpty changes nothing.
     */
    private void applyEmptyView(LoadingAndRetryCallback callback,
        LoadingAndRetryLayout layout) {
        if (callback.hasEmptyView()) {
            int id = callback.emptyLayoutId();
            if (id != 0) {
                layout.setEmptyView(id);
            } else {
                layout.setEmptyView(callback.emptyView());
            }
        } else {
            int id = defaultEmptyLayout;
            if (id != 0) {
                layout.setEmptyView(id);
            }
        }
    }

    /**
     * Same precedence as the empty slot: callback id, callback view, then default id.
     */
    private void applyLoadingView(LoadingAndRetryCallback callback, LoadingAndRetryLayout layout) {
        if (callback.hasLoadingView()) {
            int id = callback.loadingLayoutId();
            if (id != 0) {
                layout.setLoadingView(id);
            } else {
                layout.setLoadingView(callback.loadingView());
            }
        } else {
            int id = defaultLoadingLayout;
            if (id != 0) {
                layout.setLoadingView(id);
            }
        }
    }

    /**
     * Same precedence for the retry slot; its result is what onRetryViewCreated later receives.
     */
    private void applyRetryView(LoadingAndRetryCallback callback, LoadingAndRetryLayout layout) {
        if (callback.hasRetryView()) {
            int id = callback.retryLayoutId();
            if (id != 0) {
                layout.setRetryView(id);
            } else {
                layout.setRetryView(callback.retryView());
            }
        } else {
            int id = defaultRetryLayout;
            if (id != 0) {
                layout.setRetryView(id);
            }
        }
    }

    public static LoadingAndRetryManager create(Object context, LoadingAndRetryCallback callback) {
        return new LoadingAndRetryManager(context, callback);
    }

    public void showLoading() {
        layout.showLoading();
    }

    public void showRetry(){
        layout.showRetry();
    }

    public void showContent(){
        layout.showContent();
    }

    public void showEmpty() {
        layout.showEmpty();
    }

    /**
     * A null or empty message falls back to plain showEmpty; otherwise the text goes into the view
     * with id emptyTextResId(), and the callback's default of 0 leaves it unchanged.
     */
    public void showEmpty(String msg) {
        if (callback == null || TextUtils.isEmpty(msg)) {
            showEmpty();
        } else {
            layout.showEmpty(callback.emptyTextResId(), msg);
        }
    }

    /**
     * A zero id falls back to plain showRetry; otherwise the layout resolves the string and writes
     * it into the view with id retryTextResId().
     */
    public void showRetry(int msgResId) {
        if (callback == null || msgResId == 0) {
            showRetry();
        } else {
            layout.showRetry(callback.retryTextResId(), msgResId);
        }
    }
}
