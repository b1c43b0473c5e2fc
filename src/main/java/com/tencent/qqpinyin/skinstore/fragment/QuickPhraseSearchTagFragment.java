/*
 * Shows the quick-phrase search page's two tag clouds, hot tags and the user's search history, and
 * turns a tap on either into a search by passing the tag's full text to the host activity through
 * NameChangeListener.onNameChanged. onViewCreated builds the views and two TagAdapters over the
 * hotTags and historyTags lists, and refresh, run from onActivityCreated and on visibility
 * changes, refills those lists from QuickPhraseTagManager. When no hot tags are stored and the
 * network is up, it fetches them with SkinStoreManager, stores them and the default word through
 * the manager, then shows them and hands the default word to the host. A clear link opens a
 * confirm dialog that empties the stored history.
 */
package com.tencent.qqpinyin.skinstore.fragment;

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
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseSearchTag;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseSearchTagList;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.callback.NameChangeListener;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.manager.QuickPhraseTagManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.FlowLayout;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagFlowLayout;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagAdapter;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for the clear-history link; tag chips use the two separate
 * listeners built in onViewCreated.
 */
public class QuickPhraseSearchTagFragment extends BaseFragment
        implements View.OnClickListener {
    private TagFlowLayout hotTagLayout;
    private TagFlowLayout historyTagLayout;
    private TagAdapter<String> historyTagAdapter;
    private TagAdapter<QuickPhraseSearchTag> hotTagAdapter;
    private LayoutInflater layoutInflater;
    private View hotContainer;
    private View historyContainer;
    /**
     * Backing lists handed to the two adapters in onViewCreated; the refresh methods clear and
     * refill them in place rather than replacing them, then call notifyDataChanged.
     */
    private List<String> historyTags = new ArrayList<>();
    private List<QuickPhraseSearchTag> hotTags = new ArrayList<>();
    private View.OnClickListener hotTagClickListener;
    private View.OnClickListener historyTagClickListener;
    /**
     * Set in onAttach from the host activity; both tag taps and a fetched default word are
     * reported through it.
     */
    private NameChangeListener searchListener;
    private Dialog clearHistoryDialog;
    private Context appContext;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // NameChangeListener.
        searchListener = (NameChangeListener) activity;
        // Kept for refreshHotTags, which uses it for the connectivity check and inside the fetch
        // callback to reach QuickPhraseTagManager.
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_phrase_search_tag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoLayoutScaler.applyScale(view);
        layoutInflater = LayoutInflater.from(getContext());
        hotContainer = $(view, R.id.ll_quick_phrase_hot);
        historyContainer = $(view, R.id.rl_quick_phrase_history);
        hotTagLayout = (TagFlowLayout) $(view, R.id.tfl_quick_hot_tag_list);
        historyTagLayout = (TagFlowLayout) $(view, R.id.tfl_quick_history_tag_list);
        TextView tvClear = (TextView) $(view, R.id.tv_quick_search_history_clear);
        // The text color is a state list: one color normally and a second one while pressed.
        tvClear.setTextColor(ColorBlendUtils.createPressedColorStateList(0xFF969CA6, 0x7F969CA6));
        tvClear.setOnClickListener(this);

        // Hot and history chips share onTagClick; the two listeners differ only in the pingback
        // event they log first, so each cloud's taps are logged under their own event.
        hotTagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackLogger.logEvent(new String[]{"c157"});
                onTagClick(v);
            }
        };

        historyTagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackLogger.logEvent(new String[]{"c158"});
                onTagClick(v);
            }
        };

        // Pixel sizes scaled once from design values and captured by both adapters; ellipsizeWidth
        // caps how wide a chip's label text may be drawn.
        final int radius = AutoLayoutScaler.scaleWidth(42f);
        final int padding = AutoLayoutScaler.scaleWidth(12f);
        final int iconWidth = AutoLayoutScaler.scaleWidth(72f);
        final int iconHeight = AutoLayoutScaler.scaleWidth(42f);
        final float ellipsizeWidth = AutoLayoutScaler.scaleWidth(390f);
        hotTagAdapter = new TagAdapter<QuickPhraseSearchTag>(hotTags) {
            @Override
            public View getView(FlowLayout parent, int position, QuickPhraseSearchTag s) {
                View item;
                // labelEffect "1" marks a hot tag, shown with the hot icon
                if ("1".equals(s.labelEffect)) {
                    // Hot chips get the hot icon on the left, spaced by padding, over the same
                    // rounded pressed-state background that normal chips use.
                    item = layoutInflater.inflate(R.layout.item_quick_search_tag_hot, historyTagLayout, false);
                    AutoLayoutScaler.applyScale(item);
                    TextView remark = (TextView) $(item, R.id.tv_quick_search_tag_hot);
                    // The view's tag keeps the full label while the shown text is cut with an end
                    // ellipsis at ellipsizeWidth, so onTagClick searches for the whole name even
                    // when the chip shows it shortened.
                    remark.setTag(s.labelName);
                    remark.setText(TextUtils.ellipsize(s.labelName, remark.getPaint(), ellipsizeWidth, TextUtils.TruncateAt.END));
                    remark.setOnClickListener(hotTagClickListener);
                    remark.setCompoundDrawablePadding(padding);
                    remark.setCompoundDrawablesWithIntrinsicBounds(
                            BitmapHelper.decodeResourceDrawable(
                                    getContext(), R.drawable.ic_quick_phrase_serch_hot, 1f, iconWidth, iconHeight),
                            null, null, null);
                    DeprecatedViewHelper.setBackground(remark, DrawableFactory.createColorSelector(
                            0xFFF0F3F5, 0xFFCCD0D7, radius));
                } else {
                    // Any other labelEffect value, including null, falls through to the plain chip
                    // layout; it still uses the hot-tag listener and so logs the hot event.
                    item = layoutInflater.inflate(R.layout.item_quick_search_tag_normal, historyTagLayout, false);
                    AutoLayoutScaler.applyScale(item);
                    TextView remark = (TextView) $(item, R.id.tv_quick_search_tag_normal);
                    remark.setTag(s.labelName);
                    remark.setText(TextUtils.ellipsize(s.labelName, remark.getPaint(), ellipsizeWidth, TextUtils.TruncateAt.END));
                    remark.setOnClickListener(hotTagClickListener);
                    DeprecatedViewHelper.setBackground(remark, DrawableFactory.createColorSelector(
                            0xFFF0F3F5, 0xFFCCD0D7, radius));
                }
                return item;
            }
        };
        hotTagLayout.setAdapter(hotTagAdapter);

        // History entries are plain strings, always drawn with the normal chip layout and logged
        // as history taps.
        historyTagAdapter = new TagAdapter<String>(historyTags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View item = layoutInflater.inflate(R.layout.item_quick_search_tag_normal, historyTagLayout, false);
                AutoLayoutScaler.applyScale(item);
                final TextView remark = (TextView) $(item, R.id.tv_quick_search_tag_normal);
                final CharSequence txt = TextUtils.ellipsize(s, remark.getPaint(), ellipsizeWidth, TextUtils.TruncateAt.END);
                remark.setTag(s);
                remark.setText(txt);
                remark.setOnClickListener(historyTagClickListener);
                DeprecatedViewHelper.setBackground(remark, DrawableFactory.createColorSelector(
                        0xFFF0F3F5, 0xFFCCD0D7, radius));
                return item;
            }
        };
        historyTagLayout.setAdapter(historyTagAdapter);
    }

    /**
     * Reads the full label stored as the view's tag; a missing, non-string or empty tag does
     * nothing, otherwise the label goes to the host as the new search name.
     */
    private void onTagClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof String) {
            String htm = (String) tag;
            if (TextUtils.isEmpty(htm)) {
                return;
            }
            if (searchListener != null) {
                searchListener.onNameChanged(htm);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and adapters exist by now, so the first fill happens here.
        refresh();
    }

    /**
     * Hot tags first, then history; each method toggles only its own container, so either section
     * can show without the other.
     */
    public void refresh() {
        refreshHotTags();
        refreshHistoryTags();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refills the tags each time the fragment is reported visible to the user.
        if (isVisibleToUser) {
            refresh();
        }
    }

    /**
     * Stored hot tags are shown at once; only when none are stored does it try the network, and
     * offline it just leaves the section hidden.
     */
    private void refreshHotTags() {
        List<QuickPhraseSearchTag> tags = QuickPhraseTagManager.getInstance(getActivity()).getHotTags();
        if (CollectionUtils.isNotEmpty(tags)) {
            hotContainer.setVisibility(View.VISIBLE);
            hotTags.clear();
            hotTags.addAll(tags);
            hotTagAdapter.notifyDataChanged();
        } else {
            // Stays hidden until a fetch brings tags; if the fetch returns none, it remains
            // hidden.
            hotContainer.setVisibility(View.GONE);
            if (!DictConfigClient.isNetworkAvailable(appContext)) {
                return;
            }
            SkinStoreManager.loadQuickPhraseSearchTags(new JsonDataParser<QuickPhraseSearchTagList>() {

                @Override
                public QuickPhraseSearchTagList parseResult(QuickPhraseSearchTagList o) throws AppException {
                    // The parse step stores the result before it is delivered, so later refreshes
                    // find the tags in QuickPhraseTagManager and skip the network.
                    return cacheResult(o);
                }

                @Override
                public void onResult(QuickPhraseSearchTagList o) {
                    applyResult(o);
                }

                // A null list is passed on without saving anything; otherwise the default word and
                // hot tags are written through the application-context manager.
                public QuickPhraseSearchTagList cacheResult(QuickPhraseSearchTagList list) throws AppException {
                    if (list != null) {
                        QuickPhraseTagManager mng = QuickPhraseTagManager.getInstance(appContext);
                        mng.setDefaultWord(list.defaultWord);
                        mng.saveHotTags(list.tags);
                    }
                    return super.parseResult(list);
                }

                // Shows the fetched tags only when there are some, and passes a non-empty default
                // word to the host through onPathChanged; a null list changes nothing here.
                public void applyResult(QuickPhraseSearchTagList list) {
                    super.onResult(list);
                    if (list != null && CollectionUtils.isNotEmpty(list.tags)) {
                        hotContainer.setVisibility(View.VISIBLE);
                        hotTags.clear();
                        hotTags.addAll(list.tags);
                        hotTagAdapter.notifyDataChanged();
                    }
                    if (searchListener != null && list != null && !TextUtils.isEmpty(list.defaultWord)) {
                        searchListener.onPathChanged(list.defaultWord);
                    }
                }
            });
        }
    }

    /**
     * History has no network fallback: an empty stored list simply hides the history section.
     */
    private void refreshHistoryTags() {
        List<String> tags = QuickPhraseTagManager.getInstance(getActivity()).getHistoryTags();
        if (CollectionUtils.isNotEmpty(tags)) {
            historyContainer.setVisibility(View.VISIBLE);
            historyTags.clear();
            historyTags.addAll(tags);
            historyTagAdapter.notifyDataChanged();
        } else {
            historyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_quick_search_history_clear) {
            showClearHistoryDialog();
        }
    }

    /**
     * The Dialog object is built once and reused, but its content view is inflated and its buttons
     * bound again on every call.
     */
    private void showClearHistoryDialog() {
        if (clearHistoryDialog == null) {
            clearHistoryDialog = new Dialog(getActivity(), R.style.ExpTagAlertDialogStyle);
        }
        ViewGroup dialogRoot = (ViewGroup) clearHistoryDialog.getWindow().getDecorView();
        View view = clearHistoryDialog.getLayoutInflater().inflate(R.layout.dialog_exp_activity_back, dialogRoot, false);
        TextView txtMsg = (TextView) view.findViewById(R.id.tv_exp_activity_msg);
        txtMsg.setText(R.string.quick_phrase_search_dialog_title);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_exp_cancel);
        TextView btnOK = (TextView) view.findViewById(R.id.btn_exp_ok);
        btnCancel.setTextColor(0xFF3399FF);
        btnOK.setText(R.string.exp_ok);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistoryDialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history, so refreshHistoryTags reads an empty list and hides
                // the history section before the dialog closes.
                QuickPhraseTagManager.getInstance(getActivity()).clearHistoryTags();
                refreshHistoryTags();
                clearHistoryDialog.dismiss();
            }
        });
        // Inflating against the decor view without attaching gives the view layout params from
        // that parent, which are passed on here so its size settings are kept.
        clearHistoryDialog.setContentView(view, view.getLayoutParams());
        clearHistoryDialog.setCanceledOnTouchOutside(true);
        clearHistoryDialog.show();
    }
}
