/*
 * Shows a voice-package search start page with two tag clouds: hot tags and the user's search
 * history. Each cloud is backed by a list this fragment owns. The list is refilled in place and
 * its TagFlowLayout adapter is then notified, so the adapters keep the same list objects
 * throughout. Hot tags are read from VoicePackageSearchTagDao first. Only when that cache is empty
 * and the network is up are they fetched through VoicePackageApi, stored in the DAO along with the
 * default keyword, and the keyword is sent to the host as a search hint. Tapping a tag hands its
 * full keyword to the host's showSearchResult, and the clear button empties history after a
 * confirmation dialog.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.ColorStateUtils;
import com.tencent.qqpinyin.home.bean.VoicePackageSearchTag;
import com.tencent.qqpinyin.home.bean.VoicePackageSearchTagList;
import com.tencent.qqpinyin.home.fragment.contract.SearchView;
import com.tencent.qqpinyin.home.helper.VoicePackageApi;
import com.tencent.qqpinyin.home.helper.VoicePackageSearchTagDao;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.FlowLayout;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagAdapter;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagFlowLayout;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class VoicePackageSearchTagFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated and used by both adapters' getView, so tags can only be rendered after
     * the view is created.
     */
    private LayoutInflater inflater;
    private SearchView callback;
    private View hotContainer;
    private View historyContainer;
    private Dialog clearDialog;
    private TagFlowLayout hotTagLayout;
    private TagFlowLayout historyTagLayout;

    private TagAdapter<VoicePackageSearchTag> hotAdapter;
    private TagAdapter<String> historyAdapter;

    /**
     * Backing list handed to historyAdapter at construction. loadHistory mutates it with clear
     * then addAll instead of replacing it, because the adapter keeps this reference.
     */
    private List<String> historyKeywords = new ArrayList<>();
    /**
     * Backing list for hotAdapter, refilled in place by both the cache path and the network
     * callback in loadHotTags.
     */
    private List<VoicePackageSearchTag> hotTags = new ArrayList<>();

    private View.OnClickListener hotClickListener;
    private View.OnClickListener historyClickListener;
    /**
     * Kept from onAttach and used inside the network callback for the connectivity check and DAO
     * access, so those calls do not depend on the fragment still being attached.
     */
    private Context appContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SearchView; any other host fails here
        // with a ClassCastException.
        callback = (SearchView) activity;
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_package_search_tag, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoLayoutScaler.applyScale(view);
        inflater = LayoutInflater.from(getContext());
        hotContainer = $(view, R.id.ll_quick_phrase_hot);
        historyContainer = $(view, R.id.rl_quick_phrase_history);
        hotTagLayout = (TagFlowLayout) $(view, R.id.tfl_quick_hot_tag_list);
        historyTagLayout = (TagFlowLayout) $(view, R.id.tfl_quick_history_tag_list);
        TextView clearButton = (TextView) $(view, R.id.tv_quick_search_history_clear);
        // The clear button gets a two-color state list built from the same gray at full and at
        // half alpha.
        clearButton.setTextColor(ColorStateUtils.createColorState(0xFF969CA6, 0x7F969CA6));
        clearButton.setOnClickListener(this);
        hotClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tag listeners log the same key with a different value before searching, so
                // the hot and history clouds can be told apart.
                PingbackLogger.getInstance(getContext()).logWithKeyValue("c294", "2");
                searchByTag(view);
            }
        };
        historyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PingbackLogger.getInstance(getContext()).logWithKeyValue("c294", "3");
                searchByTag(view);
            }
        };
        // Sizes are scaled from design units. The 42-unit radius rounds tag backgrounds, and the
        // 72 by 42 size bounds the hot icon drawn left of the text.
        final int radius = AutoLayoutScaler.scaleWidth(42.0F);
        final int paddingLeft = AutoLayoutScaler.scaleWidth(12.0F);
        final int w = AutoLayoutScaler.scaleWidth(72.0F);
        final int h = AutoLayoutScaler.scaleWidth(42.0F);
        // Tag text wider than this scaled 390-unit width is cut with a trailing ellipsis in both
        // adapters.
        final float maxWidth = AutoLayoutScaler.scaleWidth(390.0F);
        hotAdapter = new TagAdapter<VoicePackageSearchTag>(hotTags) {
            @Override
            public View getView(FlowLayout flowLayout, int position, VoicePackageSearchTag keyword) {
                View view;
                // Tags flagged "1" get the hot layout with a leading icon
                if ("1".equals(keyword.effect)) {
                    view = inflater.inflate(R.layout.item_quick_search_tag_hot, historyTagLayout, false);
                    AutoLayoutScaler.applyScale(view);
                    TextView tv = (TextView) $(view, R.id.tv_quick_search_tag_hot);
                    // The tag keeps the untruncated name, because the shown text may be ellipsized
                    // and searchByTag reads the tag, not the text.
                    tv.setTag(keyword.name);
                    tv.setText(TextUtils.ellipsize(keyword.name, tv.getPaint(), maxWidth, TextUtils.TruncateAt.END));
                    tv.setOnClickListener(hotClickListener);
                    tv.setCompoundDrawablePadding(paddingLeft);
                    tv.setCompoundDrawablesWithIntrinsicBounds(BitmapDrawableUtils.createScaledDrawableFromResource(getContext(),
                            R.drawable.ic_quick_phrase_serch_hot, 1.0F, w, h), null, null, null);
                    ViewUtils.setBackground(tv, DrawableFactory.createColorSelector(0xFFF0F3F5, 0xFFCCD0D7, (float) radius));
                } else {
                    view = inflater.inflate(R.layout.item_quick_search_tag_normal, historyTagLayout, false);
                    AutoLayoutScaler.applyScale(view);
                    TextView tv = (TextView) $(view, R.id.tv_quick_search_tag_normal);
                    tv.setTag(keyword.name);
                    tv.setText(TextUtils.ellipsize(keyword.name, tv.getPaint(), maxWidth, TextUtils.TruncateAt.END));
                    // Plain-layout hot tags still use hotClickListener, so they are logged as hot
                    // taps like flagged ones.
                    tv.setOnClickListener(hotClickListener);
                    ViewUtils.setBackground(tv, DrawableFactory.createColorSelector(0xFFF0F3F5, 0xFFCCD0D7, (float) radius));
                }
                return view;
            }
        };
        hotTagLayout.setAdapter(hotAdapter);
        historyAdapter = new TagAdapter<String>(historyKeywords) {
            @Override
            public View getView(FlowLayout flowLayout, int position, String keyword) {
                View view = inflater.inflate(R.layout.item_quick_search_tag_normal, historyTagLayout, false);
                AutoLayoutScaler.applyScale(view);
                TextView tv = (TextView) $(view, R.id.tv_quick_search_tag_normal);
                CharSequence ellipsize = TextUtils.ellipsize(keyword, tv.getPaint(), maxWidth, TextUtils.TruncateAt.END);
                // Stores the full keyword for searchByTag while the TextView shows the possibly
                // shortened copy.
                tv.setTag(keyword);
                tv.setText(ellipsize);
                tv.setOnClickListener(historyClickListener);
                ViewUtils.setBackground(tv, DrawableFactory.createColorSelector(0xFFF0F3F5, 0xFFCCD0D7, (float) radius));
                return view;
            }
        };
        historyTagLayout.setAdapter(historyAdapter);
    }

    /**
     * Searches only when the clicked view carries a non-empty String tag. Any other tag is
     * ignored, and nothing happens if no host callback is attached.
     */
    private void searchByTag(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof String) {
            String s = (String) tag;
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (callback != null) {
                callback.showSearchResult(s);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the containers and adapters that refreshAll touches already
        // exist.
        refreshAll();
    }

    /**
     * Reloads hot tags and then history. Each section is hidden when it has nothing to show.
     */
    public void refreshAll() {
        loadHotTags();
        loadHistory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads both sections when the hidden flag becomes true.
        if (hidden) {
            refreshAll();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshAll();
        }
    }

    private void loadHotTags() {
        // The DAO cache is checked first. A non-empty result is shown directly and skips the
        // network request entirely.
        List<VoicePackageSearchTag> voicePackageHots = VoicePackageSearchTagDao.getInstance(getActivity()).loadHotTags();
        if (CollectionUtils.isNotEmpty(voicePackageHots)) {
            hotContainer.setVisibility(View.VISIBLE);
            hotTags.clear();
            hotTags.addAll(voicePackageHots);
            hotAdapter.notifyDataChanged();
        } else {
            // The hot section stays hidden while offline. This method makes no retry, so the
            // section appears only on a later refresh.
            hotContainer.setVisibility(View.GONE);
            if (!NetworkUtils.isNetworkConnected(appContext)) {
                return;
            }
            VoicePackageApi.loadSearchTags(new JsonDataParser<VoicePackageSearchTagList>() {
                @Override
                public VoicePackageSearchTagList parseResult(VoicePackageSearchTagList o) throws AppException {
                    return parseTags(o);
                }

                @Override
                public void onResult(VoicePackageSearchTagList o) {
                    onTagsLoaded(o);
                }

                // Writes the default keyword and tag list to the DAO before delegating to the base
                // parser, so the next loadHotTags finds a cache and skips the request.
                public VoicePackageSearchTagList parseTags(VoicePackageSearchTagList tagList) throws AppException {
                    if (tagList != null) {
                        VoicePackageSearchTagDao dao = VoicePackageSearchTagDao.getInstance(appContext);
                        dao.setSearchKeyword(tagList.defaultWord);
                        dao.saveHotTags(tagList.tags);
                    }
                    return super.parseResult(tagList);
                }

                // The hot section is shown only for a non-empty tag list. The host hint is updated
                // separately whenever a non-empty default word arrives, even if no tags came back.
                public void onTagsLoaded(VoicePackageSearchTagList tagList) {
                    super.onResult(tagList);
                    if (tagList != null && CollectionUtils.isNotEmpty(tagList.tags)) {
                        hotContainer.setVisibility(View.VISIBLE);
                        hotTags.clear();
                        hotTags.addAll(tagList.tags);
                        hotAdapter.notifyDataChanged();
                    }
                    if (callback != null && tagList != null && !TextUtils.isEmpty(tagList.defaultWord)) {
                        callback.updateHint(tagList.defaultWord);
                    }
                }
            });
        }
    }

    private void loadHistory() {
        // History is read from the DAO on every call. The shown list is always replaced, never
        // merged.
        List<String> keywords = VoicePackageSearchTagDao.getInstance(getActivity()).loadHistoryTags();
        if (CollectionUtils.isNotEmpty(keywords)) {
            historyContainer.setVisibility(View.VISIBLE);
            historyKeywords.clear();
            historyKeywords.addAll(keywords);
            historyAdapter.notifyDataChanged();
        } else {
            historyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_quick_search_history_clear) {
            showClearHistoryDialog();
        }
    }

    private void showClearHistoryDialog() {
        // The dialog object is created once and reused, but its content is inflated again and set
        // on every show.
        if (clearDialog == null) {
            clearDialog = new Dialog(getActivity(), R.style.ExpTagAlertDialogStyle);
        }
        // The decor view serves only as the parent for layout parameters during inflation.
        // attachToRoot is false, and setContentView attaches the content later.
        ViewGroup root = (ViewGroup) clearDialog.getWindow().getDecorView();
        View dialogContent = clearDialog.getLayoutInflater()
                .inflate(R.layout.dialog_exp_activity_back, root, false);
        TextView exp_activity_msg = (TextView) dialogContent.findViewById(R.id.tv_exp_activity_msg);
        exp_activity_msg.setText(R.string.quick_phrase_search_dialog_title);
        TextView exp_cancel = (TextView) dialogContent.findViewById(R.id.btn_exp_cancel);
        TextView exp_ok = (TextView) dialogContent.findViewById(R.id.btn_exp_ok);
        exp_cancel.setTextColor(0xFF3399FF);
        exp_ok.setText(R.string.exp_ok);
        exp_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDialog.dismiss();
            }
        });
        exp_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears stored history, then reloads it, which takes the empty branch of
                // loadHistory and hides the history section before the dialog closes.
                VoicePackageSearchTagDao.getInstance(getActivity()).clearHistoryTags();
                loadHistory();
                clearDialog.dismiss();
            }
        });
        // Passes the layout parameters produced by inflating against the decor view, keeping the
        // dialog layout's declared size.
        clearDialog.setContentView(dialogContent, dialogContent.getLayoutParams());
        clearDialog.setCanceledOnTouchOutside(true);
        clearDialog.show();
    }

}
