package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseDao;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class QuickPhraseDetailActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    @Test
    public void aSignedInUserAddsTheCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        SignedOutAccount.signInByPhone(null, "13800138000");
        // As QuickPhraseDetailActivity.open builds it for a category tapped in the store.
        final QuickPhraseDetailActivity detail = Robolectric.buildActivity(QuickPhraseDetailActivity.class,
                new Intent(app, QuickPhraseDetailActivity.class).putExtra("cateId", "303")).setup().get();
        final TextView title = detail.findViewById(R.id.tv_quick_detail_title);
        SignedOutAccount.idleUntil(() -> title.getText().length() > 0);
        assertEquals("Birthday", title.getText().toString());

        final TextView add = detail.findViewById(R.id.tv_quick_detail_download);
        add.performClick();
        SignedOutAccount.idleUntil(() -> !add.isEnabled());
        assertFalse(add.isEnabled());
        assertTrue(QuickPhraseDao.hasPhrase(app, "303"));
    }
}
