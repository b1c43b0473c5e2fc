/*
 * Stacks up to four full-size children (content, loading, retry, empty) in one FrameLayout and
 * shows one of them by making it VISIBLE and the others GONE. Views are registered through the
 * setters, either inflated from a layout id or passed in, and each setter replaces any earlier
 * view of that kind. The public show methods may be called from any thread: off the main looper
 * they post the switch to this view. Every path ends in switchView, which can also put a message
 * into a TextView inside the retry or empty view.
 */
package com.tencent.qqpinyin.skinstore.loadandretry;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadingAndRetryLayout extends FrameLayout {

    /**
     * Current child for each state, null until its setter runs; switchView matches its argument
     * against these by identity.
     */
    private View retryView;
    private View loadingView;
    private View contentView;
    private View emptyView;
    private LayoutInflater inflater;

    public LoadingAndRetryLayout(Context context) {
        this(context, null);
    }

    public LoadingAndRetryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoadingAndRetryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }

    /**
     * True only when the calling thread's Looper is the main Looper; a thread with no Looper gets
     * null and so false.
     */
    private boolean isMainThread(){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示加载布局
     */
    public void showLoading(){
        if (isMainThread()){
            showView(loadingView);
        }else{
            // Posting defers the switch to the UI thread's queue, because view visibility may only
            // be changed there; the field is read when the runnable runs, so a setter called in
            // between takes effect.
            post(new Runnable() {
                @Override
                public void run() {
                    showView(loadingView);
                }
            });
        }
    }

    /**
     * 显示重试布局
     */
    public void showRetry(){
        // A view id of 0 skips the text update, so the retry view appears with whatever text it
        // already has.
        showRetry(0, "");
    }
    public void showRetry(final int viewId, final String msg){
        if (isMainThread()){
            switchView(retryView, viewId , msg);
        }else{
            post(new Runnable() {
                @Override
                public void run() {
                    switchView(retryView, viewId , msg);
                }
            });
        }
    }
    /**
     * The string is resolved at once on the calling thread, so an invalid id throws from getString
     * before any view is switched.
     */
    public void showRetry(int viewId, int stringId) {
        showRetry(viewId, getResources().getString(stringId));
    }

    /**
     * 显示内容布局
     */
    public void showContent(){
        if (isMainThread()){
            showView(contentView);
        }else{
            post(new Runnable() {
                @Override
                public void run() {
                    showView(contentView);
                }
            });
        }
    }

    /**
     * 显示空布局
     */
    public void showEmpty(){
        showEmpty(0, "");
    }
    public void showEmpty(final int viewId, final String msg){
        if (isMainThread()){
            switchView(emptyView, viewId, msg);
        }else{
            post(new Runnable() {
                @Override
                public void run() {
                    switchView(emptyView, viewId, msg);
                }
            });
        }
    }

    /**
     * Used for loading and content; id 0 and a null message mean no text is touched.
     */
    private void showView(View view){
        switchView(view, 0, null);
    }
    private void switchView(View relyView, final int viewId, String msg){
        // An unset target, for example showLoading with no loading view, leaves every visibility
        // as it was, so the previous state stays on screen.
        if(relyView == null){
            return ;
        }
        // Branches test identity in the order loading, retry, content, empty; if one View were
        // registered for two states, the first matching branch wins.
        if(relyView == loadingView){
            loadingView.setVisibility(View.VISIBLE);
            if(retryView != null){
                retryView.setVisibility(View.GONE);
            }
            if(contentView != null){
                contentView.setVisibility(GONE);
            }
            if (emptyView != null){
                emptyView.setVisibility(GONE);
            }
        } else if (relyView == retryView){
            retryView.setVisibility(View.VISIBLE);
            if(loadingView != null){
                loadingView.setVisibility(GONE);
            }
            if(contentView != null){
                contentView.setVisibility(GONE);
            }
            if (emptyView != null){
                emptyView.setVisibility(GONE);
            }

            // Text is set only when viewId is non-zero, a view with that id exists inside the
            // retry view and msg is non-empty; showRetry(0, "x") shows the view without changing
            // text. A non-TextView with that id would throw ClassCastException.
            if (viewId != 0) {
                TextView tv = (TextView) retryView.findViewById(viewId);
                if (tv != null && !TextUtils.isEmpty(msg)) {
                    tv.setText(msg);
                }
            }
        } else if (relyView == contentView){
            contentView.setVisibility(VISIBLE);
            if(loadingView != null){
                loadingView.setVisibility(GONE);
            }
            if(retryView != null){
                retryView.setVisibility(GONE);
            }
            if (emptyView != null){
                emptyView.setVisibility(GONE);
            }
        } else if (relyView == emptyView){
            emptyView.setVisibility(VISIBLE);
            if(loadingView != null){
                loadingView.setVisibility(GONE);
            }
            if(retryView != null){
                retryView.setVisibility(GONE);
            }
            if (contentView != null){
                contentView.setVisibility(GONE);
            }
            // Same text rule as the retry branch, applied inside the empty view.
            if (viewId != 0) {
                TextView tv = (TextView) emptyView.findViewById(viewId);
                if (tv != null && !TextUtils.isEmpty(msg)) {
                    tv.setText(msg);
                }
            }
        }
    }

    /**
     * 设置加载布局
     * @param id 要加载的布局
     */
    public View setLoadingView(int id) {
        // Inflating with this as parent but not attaching gives the view FrameLayout layout
        // params; the View overload then adds it as a child.
        return setLoadingView(inflater.inflate(id, this, false));
    }

    /**
     * 设置空布局
     */
    public View setEmptyView(int id) {
        return setEmptyView(inflater.inflate(id, this, false));
    }

    /**
     * 设置重试布局
     */
    public View setRetryView(int id) {
        return setRetryView(inflater.inflate(id, this, false));
    }

    public View setLoadingView(View view){
        // Replacing logs a warning, removes the old child and adds the new one last, so it draws
        // above earlier children; addView throws if the view already has a parent.
        if(loadingView != null){
            Log.w("LoadingAndRetryLayout", "you have already set a loading view and would be instead " +
                    "of this new one.");
        }
        //移除原本的loadingView
        removeView(loadingView);
        //设置新的loadingView
        addView(view);
        loadingView = view;
        return loadingView;
    }
    public View setEmptyView(View view){
        if(emptyView != null){
            Log.w("LoadingAndRetryLayout", "you have already set a empty view and would be instead " +
                    "of this new one.");
        }
        //移除原本的emptyView
        removeView(emptyView);
        //设置新的emptyView
        addView(view);
        emptyView = view;
        return emptyView;
    }
    public View setRetryView(View view){
        if(retryView != null){
            Log.w("LoadingAndRetryLayout", "you have already set a retry view and would be instead " +
                    "of this new one.");
        }
        //移除原本的retryView
        removeView(retryView);
        //设置新的retryView
        addView(view);
        retryView = view;
        return retryView;
    }

    /**
     * Same replace pattern; the manager uses this to host the view it wraps.
     */
    public View setContentView(View view) {
        if (contentView != null) {
            Log.w("LoadingAndRetryLayout", "you have already set a retry view and would be instead " +
                    "of this new one.");
        }
        //移除原本的contentView
        removeView(contentView);
        //设置新的contentView
        addView(view);
        contentView = view;
        return contentView;
    }

    /**
     * Getters return null for states never set; the manager hands these straight to the callback
     * hooks.
     */
    public View getRetryView() {
        return retryView;
    }
    public View getLoadingView() {
        return loadingView;
    }
    public View getContentView() {
        return contentView;
    }
    public View getEmptyView() {
        return emptyView;
    }
}
