/*
 * Shows the details of one quick-phrase category, fetched by the typeId argument, and lets the
 * user add it to their own phrases on a background thread. Lifecycle order matters: onAttach binds
 * the host as the listener and keeps the application context, onCreate reads the arguments,
 * onViewCreated builds the views and the adapter, and onActivityCreated sets up the loading/retry
 * manager and starts the first load. loadDetail fills the header and the word list and reports
 * each outcome to the listener. The add button and the added/adding flags track whether the
 * category already exists locally.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.home.helper.MineHelper;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCategoryWord;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseWordDetail;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.QuickPhraseWordListener;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ColorBlendUtils;

public class QuickPhraseWordDetailFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * Switches the fragment between loading, content, empty and retry layouts; it is null until
     * onActivityCreated, which is why the load callbacks check it.
     */
    private LoadingAndRetryManager loadAndRetryHelper;

    /**
     * The application context, not the activity, so the background add task and the load callback
     * can use it without holding the activity.
     */
    private Context appContext;

    private TextView wordNameView;
    private TextView authorNameView;
    private TextView addButton;
    private RecyclerView wordRecyclerView;

    private BaseRecyclerAdapter<QuickPhraseCategoryWord> wordAdapter;

    /**
     * Category id from the arguments; it keys the detail request, the exists check and the add
     * call.
     */
    private String typeId;
    private String typeStatus;
    private String fromSource;
    private QuickPhraseWordListener detailListener;
    /**
     * True once the category exists locally; the add button is enabled only while this is false.
     */
    private boolean added;
    /**
     * Set while an add call is running, so repeated clicks start no second call.
     */
    private boolean adding;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // The host activity must implement QuickPhraseWordListener, otherwise this cast throws
        // ClassCastException.
        detailListener = (QuickPhraseWordListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any key left out of the arguments stays null, and null never equals "1", so the related
        // view stays hidden.
        Bundle args = getArguments();
        if (args != null) {
            typeId = args.getString("typeId");
            typeStatus = args.getString("typeStatus");
            fromSource = args.getString("from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quick_phrase_word_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AutoLayoutScaler.applyScale(view);

        wordNameView = $(view, R.id.tv_quick_phrase_word_name);
        authorNameView = $(view, R.id.tv_quick_phrase_author_name);
        addButton = $(view, R.id.tv_quick_phrase_word_add);


        DeprecatedViewHelper.setBackground(addButton, createButtonBackground());
        // Fields outlive the view, so a rebuilt view picks up an earlier added state instead of
        // enabling the button again.
        addButton.setEnabled(!added);

        // The author line shows only when typeStatus is "1", and the add button only when the
        // source is "1".
        authorNameView.setVisibility("1".equals(typeStatus) ? View.VISIBLE : View.GONE);
        addButton.setVisibility("1".equals(fromSource) ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(this);

        wordRecyclerView = $(view, R.id.rv_quick_phrase_word);
        View bottomView = $(view, R.id.v_quick_word_bottom);
        // Runs from opaque white at the bottom edge to fully transparent white at the top, so list
        // items fade out as they scroll under the bottom view.
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0xffffffff, 0x00ffffff});
        bgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        DeprecatedViewHelper.setBackground(bottomView, bgDrawable);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        wordRecyclerView.setLayoutManager(layoutManager);

        wordAdapter = new BaseRecyclerAdapter<QuickPhraseCategoryWord>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_quick_phrase_word_detail;
            }

            @Override
            public void convert(CommonViewHolder holder, QuickPhraseCategoryWord item, int position) {
                // Scaling runs on each bind, since recycled item views come from the layout
                // inflater unscaled.
                AutoLayoutScaler.applyScale(holder.getItemView());
                holder.setText(R.id.tv_quick_phrase_word_desc, item.wordContent);
            }
        };
        wordRecyclerView.setAdapter(wordAdapter);
    }

    /**
     * Builds the add button's background from three rounded rectangles that share one corner
     * radius scaled from 15: a normal colour, a darker pressed colour and a half-transparent
     * disabled colour.
     */
    private Drawable createButtonBackground() {
        float radius = AutoLayoutScaler.scaleWidth(15);
        int normalColor = 0xFF0084FF;
        int clickColor = 0xFF0076E5;
        int unableColor = 0x7F0084FF;

        Drawable normalDrawable = DrawableFactory.createRoundedRect(normalColor, radius);
        Drawable clickDrawable = DrawableFactory.createRoundedRect(clickColor, radius);
        Drawable unableDrawable = DrawableFactory.createRoundRect(unableColor, radius);

        return DrawableFactory.createCheckedTriStateSelector(normalDrawable, clickDrawable, unableDrawable);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The retry and empty states use the same layout and text view; only the tip text set in
        // applyTip differs.
        loadAndRetryHelper = new LoadingAndRetryManager(this, new LoadingAndRetryCallback() {
            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public int emptyTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onEmptyViewCreated(View emptyView) {
                super.onEmptyViewCreated(emptyView);
                applyTip(emptyView, R.string.skin_tip_empty);
            }

            @Override
            public void onRetryViewCreated(View retryView) {
                applyTip(retryView, R.string.skin_tip_retry);
            }

            // Scales the icon, the tip and the button, sets the tip text, gives the button a
            // rounded pressed selector and loads the error icon with Glide. The button reruns
            // loadDetail, so retrying repeats the whole request, including its loading state.
            private void applyTip(View rootView, int tipResId) {
                ImageView iconView = $(rootView, R.id.iv_empty);
                TextView tipView = $(rootView, R.id.tv_empty);
                TextView btnView = $(rootView, R.id.tv_empty_btn);

                AutoLayoutResolver.applyScaled(iconView);
                AutoLayoutResolver.applyScaled(tipView);
                AutoLayoutResolver.applyScaled(btnView);

                tipView.setText(tipResId);

                int height = AutoLayoutResolver.scaleHeight(6);
                int normalColor = 0xFF3399FF;
                // The pressed colour comes from blending the normal colour with a translucent
                // black.
                int clickColor = ColorBlendUtils.compositeOver(normalColor, 0x1A000000);
                Drawable backgroundDrawable = DrawableFactory.createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRect(normalColor, height),
                        DrawableFactory.createRoundedRect(clickColor, height));
                DeprecatedViewHelper.setBackground(btnView, backgroundDrawable);
                Glide.with(rootView.getContext())
                        .load(R.drawable.ic_skin_detail_error)
                        .into(iconView);

                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDetail();
                    }
                });

            }
        });

        // The first load starts only after loadAndRetryHelper exists, so its onStart can show the
        // loading layout.
        loadDetail();
    }



    /**
     * Requests the detail for typeId; onStart shows loading, a non-null result shows content and
     * fills the header and the list, and a null result or an error shows retry.
     */
    private void loadDetail() {
        SkinStoreManager.loadSmallQuickPhraseDetail(typeId, new JsonDataParser<QuickPhraseWordDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadAndRetryHelper != null) {
                    loadAndRetryHelper.showLoading();
                }
            }

            @Override
            public void onResult(QuickPhraseWordDetail entity) {
                super.onResult(entity);
                if (entity != null) {
                    if (loadAndRetryHelper != null) {
                        loadAndRetryHelper.showContent();
                    }
                    if (wordNameView != null) {
                        wordNameView.setText(entity.typeName);
                    }
                    // The author line is left as it is when the user name is empty or null.
                    if (authorNameView != null && !TextUtils.isEmpty(entity.userName)) {
                        String authorName = appContext.getResources()
                                .getString(R.string.quick_phrase_word_author_name, entity.userName);
                        authorNameView.setText(authorName);
                    }
                    if (addButton != null) {
                        addButton.setVisibility("1".equals(fromSource) ? View.VISIBLE : View.GONE);
                        // Checks whether the category is already stored locally, so a category
                        // added earlier shows as added and its button stays disabled.
                        added = IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(appContext).isExistMyTheme(typeId);
                        addButton.setEnabled(!added);
                        addButton.setText(added ? R.string.quick_phrase_word_word_added : R.string.quick_phrase_word_word_add);
                    }

                    wordAdapter.setData(entity.words);
                } else {
                    if (loadAndRetryHelper != null) {
                        loadAndRetryHelper.showRetry();
                    }
                }

                // The listener hears every result, including a null entity, so the host can react
                // when no detail came back.
                if (detailListener != null) {
                    detailListener.onWordSelected(entity);
                }
            }

            @Override
            public void onError(final AppException e) {
                super.onError(e);
                if (detailListener != null) {
                    // On error the listener gets null, the same value as an empty result.
                    detailListener.onWordSelected(null);
                }
                if (loadAndRetryHelper != null) {
                    loadAndRetryHelper.showRetry();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_quick_phrase_word_add) {
            // Ignores clicks while an add is still running.
            if (adding) {
                return;
            }
            showAddingState();
            // The add call runs on TaskExecutor, off the UI thread; its result goes back to the UI
            // thread only while the activity exists and is not finishing.
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Named result is captured by the inner Runnable below, which Java allows
                    // because the variable is never reassigned.
                    boolean result = IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(appContext).addSharedTheme(typeId);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAddFinished(result);
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Marks the add as running and shows the adding text; the button stays enabled, so the adding
     * flag alone blocks a second click.
     */
    private void showAddingState() {
        adding = true;
        if (addButton != null) {
            addButton.setText(R.string.quick_phrase_word_word_adding);
        }
    }

    /**
     * Saves the add result and clears the adding flag, then sets the button's enabled state and
     * text. A usage report is sent only for a successful add when the source is "1"; a failed add
     * leaves the button enabled for another try.
     */
    private void onAddFinished(boolean result) {
        added = result;
        adding = false;
        if (addButton != null) {
            addButton.setEnabled(!added);
            addButton.setText(added ? R.string.quick_phrase_word_word_added : R.string.quick_phrase_word_word_add);
        }
        if (result && "1".equals(fromSource)) {
            MineHelper.reportC200(appContext, 1);
        }
    }

}
