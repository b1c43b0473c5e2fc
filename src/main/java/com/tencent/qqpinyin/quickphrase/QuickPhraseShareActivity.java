/*
 * Shows a quick-phrase group as a shareable card, passes it to one of five share helpers, or
 * publishes a DIY group to the server. The group arrives in one of two ways: a parcelled
 * PhraseData under "Data" (via start), or title, typeId and content extras (via startShare).
 * readPhrase fills the title, typeId and contentList fields, which bindHeader, the list adapter
 * and shareTo then read. Syncing calls publishUserPhrases with a callback that deletes the local
 * DIY data while parsing the reply and saves a config key on success. The deleting flag and
 * deleteRequest let onDestroy move an in-flight request to the background.
 */
package com.tencent.qqpinyin.quickphrase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.app.api.quickphrase.QuickPhraseConfig;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseShareItem;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.skinstore.manager.QuickPhraseShareHelper;
import com.tencent.qqpinyin.skinstore.widge.ItemDecorationBuilder;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickPhraseShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only from the "Data" extra. It is null when the screen is launched through startShare,
     * and then syncDiyPhrase does nothing.
     */
    PhraseData phraseData;
    private ArrayList<String> contentList;
    private Context appContext;
    private String title;
    private String typeId;
    private String authorName;
    private String portraitUrl;
    private RequestWrapper deleteRequest;
    /**
     * True from the start of reply parsing until onResult or onError runs; onDestroy reads it.
     */
    private boolean deleting;
    /**
     * Set only by the iv_phrase_share_qq and iv_phrase_share_qqzone clicks, and consumed once by
     * onStart.
     */
    private boolean pendingShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_quick_phrase_share);
        AutoLayoutResolver.applyScaled((View) $(R.id.ll_quick_phrase_share_root));
        appContext = getApplicationContext();
        // readPhrase must run before bindHeader, which reads title and contentList.
        if (getIntent() != null) {
            readPhrase(getIntent());
        }
        bindHeader();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only the fields are refreshed here; the header and list views are not rebound.
            readPhrase(intent);
        }
    }

    private void readPhrase(Intent intent) {
        // The "Data" extra is read first. setPhraseData ignores null, so without it the title,
        // typeId and content extras are read instead.
        phraseData = intent.getParcelableExtra("Data");
        setPhraseData(phraseData);
        if (phraseData == null) {
            title = intent.getStringExtra("title");
            typeId = intent.getStringExtra("typeId");
            contentList = intent.getStringArrayListExtra("content");
        }
    }

    private void bindHeader() {
        ImageView btnClose = $(R.id.iv_quick_phrase_share_close);
        ColorStateList color = ColorBlendUtils.createPressedColorStateList(Color.WHITE, Integer.MAX_VALUE);
        Drawable d = BitmapHelper.createTintListDrawableFromResource(getApplicationContext(), R.drawable.ic_div_publish_close, color);
        btnClose.setImageDrawable(d);
        btnClose.setOnClickListener(this);

        ImageView ivIcon = $(R.id.iv_quick_phrase_share_icon);
        TextView tvAuthor = $(R.id.tv_quick_phrase_share_author);
        User user = UserManager.getInstance().getLoggedInUser();
        AutoLayoutResolver.scaleHeight(54.0F);
        // This branch needs both a non-empty user id and a portrait URL. Otherwise the default
        // author text is shown and portraitUrl keeps its earlier value, which is null on a fresh
        // instance.
        if (user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getPortraitUrl())) {
            authorName = user.getName();
            portraitUrl = user.getPortraitUrl();
            tvAuthor.setText(authorName);
            final String url = user.getPortraitUrl();
            // If the portrait fails to load, the bundled share icon is shown instead, cropped to a
            // circle like the default.
            Glide.with(getApplicationContext()).load(url).error(R.drawable.quick_phrase_share_icon).transform(new CircleCrop()).dontAnimate().into(ivIcon);
        } else {
            tvAuthor.setText(R.string.quick_phrase_share_author);
            Glide.with(getApplicationContext()).load(Integer.valueOf(R.drawable.quick_phrase_share_icon))
                    .placeholder(R.drawable.quick_phrase_share_icon)
                    .error(R.drawable.quick_phrase_share_icon).transform(new CircleCrop()).dontAnimate().into(ivIcon);
            authorName = getResources().getString(R.string.quick_phrase_share_author);
        }

        TextView tvTitle = $(R.id.tv_quick_phrase_share_title);
        tvTitle.setText(title);

        initSyncButton();
        initContentList();
    }

    private void initSyncButton() {
        TextView button = $(R.id.btn_diy_phrase_sync);
        float radius = AutoLayoutResolver.scaleHeight(40.0F);
        DeprecatedViewHelper.setBackground(button, DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundRect(Color.WHITE, radius),
                DrawableFactory.createRoundRect(ColorUtils.compositeColors(0x1A000000, Color.WHITE), radius)));
        button.setOnClickListener(this);
    }

    private void initContentList() {
        RecyclerView recyclerView = $(R.id.rv_quick_phrase_content);
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>() {
            private float[] corners;

            @Override
            protected void init() {
                super.init();
                float radius = AutoLayoutResolver.scaleHeight(28.0F);
                // Four x/y radius pairs; the third pair is zero, so one corner of each bubble
                // stays square.
                corners = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_quick_phrase_share;
            }

            @Override
            public void convert(CommonViewHolder holder, String data, int position) {
                AutoLayoutResolver.applyScaled(holder.getItemView());
                TextView tvContent = (TextView) holder.findView(R.id.tv_phrase_share_content);
                tvContent.setText(data);
                DeprecatedViewHelper.setBackground(tvContent, DrawableFactory.createRoundedRectRadii(Color.WHITE, corners));
                ImageView ivArrow = (ImageView) holder.findView(R.id.iv_phrase_share_arrow);
                Glide.with(getApplicationContext()).load("file:///android_asset/ic_quick_phrase_bubble.png").into(ivArrow);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        int paddingTop = AutoLayoutResolver.scaleHeight(24.0F);
        recyclerView.addItemDecoration(ItemDecorationBuilder.create().setOrientation(1).setIncludeEdge(false).setSpacing(paddingTop).build());
        recyclerView.setAdapter(adapter);

        // Ensures the adapter gets a non-null list when no content extra or children were
        // supplied.
        if (CollectionUtils.isEmpty(contentList)) {
            contentList = new ArrayList<>();
        }
        adapter.setData(contentList);
    }

    @Override
    public void onClick(View v) {
        // Each share icon maps to a category number in shareTo. Only the two QQ-named ids also set
        // pendingShare, which makes onStart relaunch this screen afterwards.
        switch (v.getId()) {
            case R.id.iv_quick_phrase_share_close:
                exitToMine();
                break;
            case R.id.iv_phrase_share_weixin:
                shareTo(0);
                break;
            case R.id.iv_phrase_share_friends:
                shareTo(1);
                break;
            case R.id.iv_phrase_share_qq:
                pendingShare = true;
                shareTo(3);
                break;
            case R.id.iv_phrase_share_qqzone:
                pendingShare = true;
                shareTo(4);
                break;
            case R.id.iv_phrase_share_weibo:
                shareTo(2);
                break;
            case R.id.btn_diy_phrase_sync:
                syncDiyPhrase();
                break;
        }
    }

    private void syncDiyPhrase() {
        // Only a group passed through start can be published; startShare supplies no PhraseData.
        if (phraseData == null) {
            return;
        }

        PingbackLogger.logEvent("c167");

        QuickPhraseApi api = new QuickPhraseApi();
        final JsonDataParser<StringEntity> callback = new JsonDataParser<StringEntity>() {
            // Filled from the server reply during parsing, then used in onSyncSuccess to build the
            // saved config key.
            long typeId;

            @Override
            public StringEntity parseResult(StringEntity data) throws AppException {
                return deleteLocalDiy(data);
            }

            public StringEntity deleteLocalDiy(StringEntity data) throws AppException {
                deleting = true;

                // optLong returns 0 when the reply has no typeId.
                typeId = data.json.optLong("typeId");

                // The local DIY group is deleted before the reply counts as parsed. If the delete
                // returns false, an IO AppException is thrown instead of returning the parsed
                // entity.
                if (!IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(appContext).deleteDiyData(phraseData)) {
                    throw new AppException(AppException.ErrorType.IO, "数据库错误");
                }
                return super.parseResult(data);
            }

            @Override
            public void onResult(StringEntity data) {
                onSyncSuccess(data);
            }

            public void onSyncSuccess(StringEntity data) {
                deleting = false;
                super.onResult(data);

                IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(appContext).update();

                ArrayList<String> deleteList = new ArrayList<>();
                for (PhraseData phraseData1 : phraseData.getChildren()) {
                    deleteList.add(phraseData1.getName());
                }
                QuickPhraseConfig cfg = QuickPhraseConfig.getInstance(appContext);
                StringBuilder sb = new StringBuilder();
                // The saved key has the form "0-<typeId>-0": a reply typeId of 42 gives "0-42-0",
                // and a missing one gives "0-0-0".
                sb.append("0");
                sb.append("-");
                sb.append(typeId);
                sb.append("-");
                sb.append("0");
                cfg.saveKey(sb.toString());

                showToast(R.string.quick_phrase_diy_sync_success);
                exitToMine();
            }

            @Override
            public void onError(AppException ae) {
                deleting = false;
                if (ae != null) {
                    // Status code 9 shows the plain tip. Any other code shows tip2 followed by
                    // "(type,statusCode)" from the exception. A null exception shows no toast, but
                    // the screen still exits.
                    if (ae.statusCode == 9) {
                        Toast.makeText(appContext, R.string.quick_phrase_diy_publish_error_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        String supplyMsg = appContext.getString(R.string.quick_phrase_diy_publish_error_tip2) + "(" + ae.type + "," + ae.statusCode + ")";
                        Toast.makeText(appContext, supplyMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                super.onError(ae);
                exitToMine();
            }
        };

        // Sends the group name, an empty second argument and the child phrases. The returned
        // request is kept so onDestroy can move it to the background.
        deleteRequest = api.publishUserPhrases(phraseData.getName(), "", phraseData.getChildren(), callback);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // After a QQ or QZone share, this relaunches the activity with CLEAR_TOP and no animation,
        // carrying the Data group, title, typeId and content.
        if (pendingShare) {
            Context applicationContext = getApplicationContext();
            Intent intent = new Intent(applicationContext, this.getClass());
            // phraseData may be null here, and the relaunched instance then takes readPhrase's
            // extras path.
            intent.putExtra("Data", phraseData);

            intent.putExtra("title", title);
            intent.putExtra("typeId", typeId);
            if (contentList != null) {
                intent.putExtra("content", contentList);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Cleared after one relaunch, so later onStart calls do nothing.
            pendingShare = false;
        }
    }

    @Override
    public void onBackPressed() {
        exitToMine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request whose reply is still being parsed is moved to the background; any other
        // state is left alone.
        if (deleting && deleteRequest != null) {
            deleteRequest.setBackground(true);
        }
    }

    /**
     * 返回到"我的"界面
     */
    private void exitToMine() {
        Uri uri = Uri.parse("com.tencent.qqpinyin.quickphrase://mine");

        // A view intent on the app's own scheme, with NEW_TASK and CLEAR_TOP, opens the target
        // screen. This screen then finishes with a fade instead of the default transition.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void shareTo(int category) {
        PingbackLogger.logEvent("c153");
        // Built from the current fields. portraitUrl is null when no user with a portrait was
        // logged in, and typeId is "" for groups read from "Data".
        QuickPhraseShareItem item = QuickPhraseShareItem.create(contentList, title, authorName, portraitUrl, typeId);
        switch (category) {
            case 0:
                QuickPhraseShareHelper.shareWordToWeChat(this, item);
                break;
            case 1:
                QuickPhraseShareHelper.shareWordToWeChatTimeline(this, item);
                break;
            case 2:
                QuickPhraseShareHelper.shareWordToWeibo(this, item);
                break;
            case 3:
                QuickPhraseShareHelper.shareWordToQq(this, item);
                break;
            case 4:
                QuickPhraseShareHelper.shareWordToQzone(this, item);
                break;
            // Any other category shares nothing.
            default:
                break;
        }
    }

    public static void startShare(Activity activity, String title, ArrayList<String> contentList, String typeId) {
        Intent intent = new Intent(activity, QuickPhraseShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("typeId", typeId);
        // A null or empty list is replaced, so the "content" extra is always a non-null list.
        if (CollectionUtils.isEmpty(contentList)) {
            contentList = new ArrayList<>();
        }
        intent.putStringArrayListExtra("content", contentList);
        activity.startActivity(intent);
    }

    public void setPhraseData(PhraseData data) {
        if (data == null) {
            return;
        }
        // The group name becomes the title and each child's name becomes one content line. typeId
        // is cleared to "", so shares of a passed group carry an empty type id.
        title = data.getName();

        contentList = new ArrayList<>();
        List<PhraseData> phraseDataList = data.getChildren();
        if (CollectionUtils.isNotEmpty(phraseDataList)) {
            for (PhraseData phraseData1 : phraseDataList) {
                contentList.add(phraseData1.getName());
            }
        }
        typeId = "";
    }

    public static void start(Activity activity, PhraseData data) {
        // A null group launches nothing.
        if (data == null) {
            return;
        }
        Intent intent = new Intent(activity, QuickPhraseShareActivity.class);
        intent.putExtra("Data", data);
        activity.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the superclass handles the interaction.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
