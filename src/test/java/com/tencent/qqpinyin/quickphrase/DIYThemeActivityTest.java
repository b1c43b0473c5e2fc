package com.tencent.qqpinyin.quickphrase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.WeiboApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DIYThemeActivityTest {

    /**
     * A new category with one sentence, added through the editor screens, is saved, can be shared
     * from the page it opens, and is listed as unpublished.
     */
    @Test
    public void addedPhraseIsSavedSharedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        for (int i = 0; i < 250 && !theme.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The saved category opens its share page; its Weibo button hands Weibo the drawn phrases.
        ComponentName composer = WeiboApp.install(app);
        Intent opened = shadow.getNextStartedActivity();
        while (!QuickPhraseShareActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadow.getNextStartedActivity();
        }
        QuickPhraseShareActivity share = Robolectric.buildActivity(QuickPhraseShareActivity.class, opened).setup().get();
        share.findViewById(R.id.iv_phrase_share_weibo).performClick();
        Intent weibo = null;
        for (int i = 0; i < 250 && (weibo == null || !"com.sina.weibo".equals(weibo.getComponent().getPackageName())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            weibo = shadowOf(share).getNextStartedActivity();
        }
        // Weibo is opened only once the share picture was drawn and saved.
        assertEquals(composer, weibo.getComponent());

        DIYUnPublishActivity list = Robolectric.buildActivity(DIYUnPublishActivity.class,
                new Intent(app, DIYUnPublishActivity.class)).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list);
        for (int i = 0; i < 250 && listView.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, listView.getAdapter().getCount());
        PhraseData saved = (PhraseData) listView.getAdapter().getItem(0);
        assertEquals("greetings", saved.getName());
        assertEquals("good morning", saved.getChild(0).getName());
    }
}
