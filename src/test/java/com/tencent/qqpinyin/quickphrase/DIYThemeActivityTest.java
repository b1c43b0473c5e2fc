package com.tencent.qqpinyin.quickphrase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.WeiboApp;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseMineActivity;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DIYThemeActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /**
     * A new category with one sentence, added through the editor screens, is saved, can be shared
     * from the page it opens, and is listed as unpublished.
     */
    @Test
    public void addedPhraseIsSavedSharedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent opened = makeCategory(app);

        // The saved category opens its share page; its Weibo button hands Weibo the drawn phrases.
        ComponentName composer = WeiboApp.install(app);
        QuickPhraseShareActivity share = Robolectric.buildActivity(QuickPhraseShareActivity.class, opened).setup().get();
        share.findViewById(R.id.iv_phrase_share_weibo).performClick();
        // Screens opened before Weibo are passed over.
        BackgroundJobs.idleUntil(() -> {
            Intent next = shadowOf(share).peekNextStartedActivity();
            if (next != null && !"com.sina.weibo".equals(next.getComponent().getPackageName())) {
                shadowOf(share).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        Intent weibo = shadowOf(share).getNextStartedActivity();
        // Weibo is opened only once the share picture was drawn and saved.
        assertEquals(composer, weibo.getComponent());

        DIYUnPublishActivity list = Robolectric.buildActivity(DIYUnPublishActivity.class,
                new Intent(app, DIYUnPublishActivity.class)).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list);
        BackgroundJobs.idleUntil(() -> listView.getAdapter().getCount() > 0);
        assertEquals(1, listView.getAdapter().getCount());
        PhraseData saved = (PhraseData) listView.getAdapter().getItem(0);
        assertEquals("greetings", saved.getName());
        assertEquals("good morning", saved.getChild(0).getName());
    }

    /**
     * A signed-in user's category, synced from its share page, is published: "my phrases" lists it
     * with the user as its author.
     */
    @Test
    public void syncedPhraseIsPublishedAndListedAsTheUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        SignedOutAccount.signInByPhone(null, "13800138000");
        final QuickPhraseShareActivity share = Robolectric.buildActivity(QuickPhraseShareActivity.class,
                makeCategory(app)).setup().get();
        share.findViewById(R.id.btn_diy_phrase_sync).performClick();
        SignedOutAccount.idleUntil(() -> share.isFinishing());
        assertEquals(app.getString(R.string.quick_phrase_diy_sync_success), ShadowToast.getTextOfLatestToast());

        // As QuickPhraseMineActivity.start(context) builds it from the home screen.
        QuickPhraseMineActivity mine = Robolectric.buildActivity(QuickPhraseMineActivity.class,
                new Intent(app, QuickPhraseMineActivity.class)).setup().get();
        final RecyclerView list = mine.findViewById(R.id.rv_quick_phrase_mine);
        // The create, unpublished and published cards, then the user's own categories.
        SignedOutAccount.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(3));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row, 3);
        assertEquals("greetings", ((TextView) row.itemView.findViewById(R.id.tv_quick_mine_cate_name)).getText().toString());
        assertEquals("By 手机用户8000", ((TextView) row.itemView.findViewById(R.id.tv_quick_mine_author)).getText().toString());
    }

    /** A category emptied and deleted, whose delete fails, tells the user so and still closes. */
    @Test
    public void failedDeleteIsToldAndClosesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The table is gone, so the delete fails.
        app.getContentResolver().query(QuickPhraseProvider.execSqlUri, null, "DROP TABLE DIY", null, null);
        Intent intent = new Intent(app, DIYThemeActivity.class)
                .putExtra("Data", new PhraseData("abc", "greetings", 0L, 0, "-1"));
        DIYThemeActivity theme = Robolectric.buildActivity(DIYThemeActivity.class, intent).setup().get();
        theme.findViewById(R.id.left_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        BackgroundJobs.idleUntil(theme::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Makes the category "greetings" with the sentence "good morning" through the editor screens
     * and returns the intent of the share page the saved category opens.
     */
    private static Intent makeCategory(Application app) throws InterruptedException {
        DIYThemeActivity theme = Robolectric.buildActivity(DIYThemeActivity.class,
                new Intent(app, DIYThemeActivity.class)).setup().get();
        ((EditText) theme.findViewById(R.id.theme_name)).setText("greetings");
        theme.findViewById(R.id.add_btn).performClick();

        ShadowActivity shadow = shadowOf(theme);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        DIYNameEditorActivity editor = Robolectric.buildActivity(DIYNameEditorActivity.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.phrase_edit)).setText("good morning");
        editor.findViewById(R.id.right_btn).performClick();
        ShadowActivity editorShadow = shadowOf(editor);
        shadow.receiveResult(request.intent, editorShadow.getResultCode(), editorShadow.getResultIntent());

        theme.findViewById(R.id.right_btn).performClick();
        BackgroundJobs.idleUntil(theme::isFinishing);
        Intent opened = shadow.getNextStartedActivity();
        while (!QuickPhraseShareActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadow.getNextStartedActivity();
        }
        return opened;
    }
}
