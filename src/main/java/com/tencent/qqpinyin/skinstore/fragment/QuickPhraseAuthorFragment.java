/*
 * Shows a bottom-anchored dialog that lists the authors of one category, whose id comes from the
 * "cateId" argument. onCreate reads that id, and onCreateDialog and onStart pin the window to the
 * bottom at full width. onViewCreated builds the ListView with an adapter that has two row types.
 * onActivityCreated then wraps that ListView in a loading/retry manager and calls loadAuthors, so
 * the list must already exist by that point. loadAuthors fetches the authors, switches the manager
 * between its loading, retry and content states, and appends a marker row when six or more authors
 * arrive.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.adapter.MultiItemTypeSupport;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseAuthorInfo;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseAuthorList;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.BitmapHelper;

public class QuickPhraseAuthorFragment extends BaseDialogFragment {

    /**
     * Stays null when the fragment has no arguments, and is passed unchanged to
     * loadCategoryAuthors on every load and retry.
     */
    private String categoryId;
    private ListView listView;
    /**
     * Created in onViewCreated and refilled by showAuthors through replaceAll after each
     * successful load.
     */
    private QuickAdapter<QuickPhraseAuthorInfo> adapter;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getString("cateId");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The result of super is discarded and a plain Dialog with the BottomDialog style is
        // returned instead.
        super.onCreateDialog(savedInstanceState);
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_phrase_author, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        View qrPhraseAuthor = $(rootView, R.id.ll_quick_phrase_author_root);
        // Eight radii: the first four get the scaled 30 and the last four are zero; in Android's
        // corner-radii order (an x,y pair per corner, starting top-left, clockwise), only the top
        // corners are rounded.
        final float authorRadius = AutoLayoutScaler.scaleWidth(30);
        ViewUtils.setBackground(qrPhraseAuthor, DrawableFactory
                .createRoundedRectRadii(Color.WHITE, new float[]{authorRadius, authorRadius, authorRadius, authorRadius, 0, 0, 0, 0}));

        View title = $(rootView, R.id.tv_quick_phrase_author_title);
        View bottom = $(rootView, R.id.fl_quick_phrase_author_bottom);
        AutoLayoutScaler.applyScale(title);
        AutoLayoutScaler.applyScale(bottom);

        listView = (ListView) $(rootView, R.id.lv_quick_phrase_author);

        // The row type and the layout are both chosen by item.valid, so type 1 always pairs with
        // the bottom layout and type 0 with the author layout, and a recycled view is reused only
        // for its own layout.
        MultiItemTypeSupport<QuickPhraseAuthorInfo> itemTypeSupport = new MultiItemTypeSupport<QuickPhraseAuthorInfo>() {
            @Override
            public int getLayoutId(int position, QuickPhraseAuthorInfo data) {
                if (data.valid) {
                    return R.layout.item_quick_phrase_author_bottom;
                }
                return R.layout.item_quick_phrase_author;
            }

            @Override
            public int getViewTypeCount() {
                // Must cover both values returned by getItemViewType, 0 and 1.
                return 2;
            }

            @Override
            public int getItemViewType(int position, QuickPhraseAuthorInfo data) {
                if (data.valid) {
                    return 1;
                }
                return 0;
            }
        };
        // The drawable, padding and colour fields are filled in init and then reused by every
        // convertItem call.
        adapter = new QuickAdapter<QuickPhraseAuthorInfo>(getActivity(), itemTypeSupport) {

            private Drawable expertDrawable;
            private int drawPadding;
            private int selectedColor;

            @Override
            protected void convert(AdapterHelper helper, QuickPhraseAuthorInfo item, int position) {
                convertItem(helper, item, position);
            }

            @Override
            protected void init() {
                super.init();
                final int width = AutoLayoutScaler.scaleWidth(150);
                final int height = AutoLayoutScaler.scaleWidth(39);
                drawPadding = AutoLayoutScaler.scaleWidth(9);
                // The expert badge is decoded once at a scaled 150 by 39 size and shared by all
                // rows.
                expertDrawable = BitmapHelper.decodeResourceDrawable(QuickPhraseAuthorFragment.this.getContext(), R.drawable.ic_bbs_voice_expert, 1, width, height);
                // Black at alpha 0x1a (26/255, about 10%) composited over opaque white gives an
                // opaque light grey, about 229 per channel.
                selectedColor = ColorUtils.compositeColors(0x1a000000, Color.WHITE);
            }

            protected void convertItem(AdapterHelper helper, final QuickPhraseAuthorInfo item, final int position) {

                // Scaling runs on every bind, including recycled views.
                AutoLayoutScaler.applyScale(helper.getConvertView());

                // Marker rows (valid true) bind nothing; their layout is shown as inflated.
                if (!item.valid) {

                    // Row background is a selector built from fully transparent and the light grey
                    // above.
                    ViewUtils.setBackground(helper.getView(R.id.rl_quick_phrase_author_item), DrawableFactory.createColorSelector(0x00000000, selectedColor, 0));

                    final ImageView icon = (ImageView) helper.getView(R.id.iv_phrase_author_icon);
                    final ImageView sex = (ImageView) helper.getView(R.id.iv_phrase_author_sex);
                    // Glide loads the avatar with a BorderTransformation only when figureUrl is
                    // non-empty; otherwise the icon is left as it is.
                    if (!TextUtils.isEmpty(item.figureUrl)) {
                        Glide.with(QuickPhraseAuthorFragment.this.getContext()).load(item.figureUrl).transform(new BorderTransformation(0, 0)).into(icon);
                    }
                    // A sex value of 1 selects the male icon; any other value, including 0,
                    // selects the female icon.
                    if (1 == item.sex) {
                        sex.setImageResource(R.drawable.ic_quick_phrase_male);
                    } else {
                        sex.setImageResource(R.drawable.ic_quick_phrase_female);
                    }

                    TextView nick = (TextView) helper.getView(R.id.tv_quick_phrase_author_nick);
                    nick.setText(item.nickname);
                    // The description view is hidden when the signature is null or empty.
                    helper.setVisible(R.id.tv_quick_phrase_author_desc, !TextUtils.isEmpty(item.signature));
                    helper.setText(R.id.tv_quick_phrase_author_desc, item.signature);
                    // A sydr value of 1 puts the badge at the end of the nickname; any other value
                    // clears all compound drawables, so a recycled row does not keep the badge.
                    nick.setCompoundDrawablePadding(drawPadding);
                    if (1 == item.sydr) {
                        nick.setCompoundDrawablesWithIntrinsicBounds(null, null, expertDrawable, null);
                    } else {
                        nick.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the same bottom, full-width attributes to the dialog window each time the
        // fragment starts.
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Assigned in onActivityCreated before the first loadAuthors call; the callbacks still check
     * it for null before using it.
     */
    private LoadingAndRetryManager statusLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The manager is given the ListView, so it needs listView from onViewCreated, which runs
        // before this method.
        statusLayout = new LoadingAndRetryManager(listView, new LoadingAndRetryCallback() {

            @Override
            public void onLoadingViewCreated(View convertView) {
                super.onLoadingViewCreated(convertView);
                AutoLayoutScaler.applyScale(convertView);
            }

            @Override
            public void onRetryViewCreated(View convertView) {
                // The retry layout also serves as the empty state, because showAuthors shows it
                // for a null or empty list.
                setupRetryView(convertView, R.string.skin_tip_retry);
            }

            private void setupRetryView(View convertView, @StringRes int id) {
                AutoLayoutScaler.applyScale(convertView);
                final ImageView imageView = (ImageView) QuickPhraseAuthorFragment.this.$(convertView, R.id.iv_empty);
                TextView textView = (TextView) QuickPhraseAuthorFragment.this.$(convertView, R.id.tv_empty);
                TextView buttonView = (TextView) QuickPhraseAuthorFragment.this.$(convertView, R.id.tv_empty_btn);
                textView.setText(id);
                final float radius = AutoLayoutScaler.scaleWidth(15);
                // The button background is a rounded selector with two blue shades, one of them
                // for the pressed state.
                ViewUtils.setBackground(buttonView, DrawableFactory.createPressedSelector(DrawableFactory.createRoundedRect(0xff0084ff, radius), DrawableFactory.createRoundedRect(0xff0076e5, radius)));
                Glide.with(convertView.getContext()).load(Integer.valueOf(R.drawable.ic_skin_detail_error)).into(imageView);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying calls loadAuthors again, whose onStart switches back to the
                        // loading view.
                        loadAuthors();
                    }
                });
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.fragment_quick_phrase_author_loadding;
            }

            @Override
            public int retryLayoutId() {
                return R.layout.include_quick_phrase_author_empty;
            }
        });

        loadAuthors();
    }

    private void loadAuthors() {
        // Callback path: onStart shows loading, parseResult adds the marker through
        // parseAuthorList, onResult shows content or retry through showAuthors, and onError shows
        // retry.
        SkinStoreManager.loadCategoryAuthors(categoryId, new JsonDataParser<QuickPhraseAuthorList>() {

            @Override
            public void onResult(QuickPhraseAuthorList result) {
                showAuthors(result);
            }

            @Override
            public QuickPhraseAuthorList parseResult(QuickPhraseAuthorList innerData) throws AppException {
                return parseAuthorList(innerData);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (statusLayout != null) {
                    statusLayout.showLoading();
                }
            }

            public QuickPhraseAuthorList parseAuthorList(QuickPhraseAuthorList list) throws AppException {

                // A long list gets an extra footer item appended
                if (list != null && CollectionUtils.isNotEmpty(list.authors)
                        && CollectionUtils.size(list.authors) >= 6) {
                    QuickPhraseAuthorInfo valid = new QuickPhraseAuthorInfo();
                    valid.valid = true;
                    list.authors.add(valid);
                }
                // The possibly extended list is then handed to the base parser's parseResult.
                return super.parseResult(list);
            }

            public void showAuthors(QuickPhraseAuthorList list) {
                super.onResult(list);
                // A null list or an empty author list shows the retry view and leaves the
                // adapter's earlier rows unchanged.
                if (list == null || !CollectionUtils.isNotEmpty(list.authors)) {
                    if (statusLayout != null) {
                        statusLayout.showRetry();
                    }
                } else {
                    if (statusLayout != null) {
                        statusLayout.showContent();
                    }
                    // The replaced contents include the marker row, so it renders with the bottom
                    // layout as the last item.
                    adapter.replaceAll(list.authors);
                }
            }

            @Override
            public void onError(AppException e) {
                // Any load failure, after the base handling, falls back to the retry view.
                super.onError(e);
                if (statusLayout != null) {
                    statusLayout.showRetry();
                }
            }
        });
    }
}
