/*
 * Fragment with no behavior of its own that shows only the base_empty layout, inflated without
 * attaching it to the container.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;

public class EmptyFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_empty, container, false);
    }
}
