package com.tencent.qqpinyin.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evrovan.passportsdk.UnionLoginActivity;
import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.R;

import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.account.provider.AccountStore;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import com.tencent.qqpinyin.activity.UserCenterLoginActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The account singletons keep the first Application they saw; each Robolectric test has a new one. */
public final class SignedOutAccount {

    private SignedOutAccount() {
    }

    /**
     * Starts each test signed out and signs out again at its end, so later test classes start
     * signed out too.
     */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                forgetEarlierApplications();
            }

            @Override
            protected void after() {
                try {
                    forgetEarlierApplications();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public static void forgetEarlierApplications() throws Exception {
        for (Object[] holder : new Object[][] {{AccountApi.Holder.class, "instance"},
                {LoginManager.class, "sInstance"}, {AccountManager.class, "instance"}, {UserManager.class, "instance"},
                {AccountBindHelper.class, "instance"}, {AccountStore.AccountStoreFactory.class, "instance"}}) {
            Field field = ((Class<?>) holder[0]).getDeclaredField((String) holder[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The code in the SMS the passport stand-in sent to number, as the user reads it. */
    public static String lastSmsCode(Application app, String number) {
        List<Notification> sms = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        for (Notification message : sms) {
            if (message.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith(number)) {
                return message.extras.getCharSequence(Notification.EXTRA_TEXT).toString().replaceAll("\\D", "");
            }
        }
        return null;
    }

    /** Runs the main looper until done holds (the sign-in's steps off the main thread have reported), or 10 s passed. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        BackgroundJobs.idleUntil(done);
    }

    /**
     * The user has agreed to the privacy terms (the home screen asks first): only then do the
     * app's requests name the account, which the account server needs to answer.
     */
    private static void agreeToThePrivacyTerms() {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
    }

    /**
     * Signs in by phone on the login screen started with intent (none: as the user centre starts
     * it): the number, "get code", the code read from the SMS, OK. Returns the finished screen.
     */
    public static UserCenterLoginActivity signInByPhone(Intent intent, String number) throws InterruptedException {
        agreeToThePrivacyTerms();
        final UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class, intent).setup().get();
        login.findViewById(R.id.phone_login).performClick();
        ((EditText) login.findViewById(R.id.number_edit)).setText(number);
        login.findViewById(R.id.get_smscode_btn).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.code_edit)).setText(lastSmsCode(RuntimeEnvironment.getApplication(), number));
        login.findViewById(R.id.ok_btn).performClick();
        idleUntil(() -> login.isFinishing());
        return login;
    }

    /**
     * Signs in by phone on the passport panel that a sign-in the app asked for opens (through the
     * login trampoline). Returns the panel once it has closed.
     */
    public static UnionLoginActivity signInOnThePanel(String number) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        agreeToThePrivacyTerms();
        Robolectric.buildActivity(com.tencent.qqpinyin.account.activity.UserCenterLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        final UnionLoginActivity panel = Robolectric.buildActivity(UnionLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) panel.findViewById(android.R.id.text1)).setText(number);
        panel.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) panel.findViewById(android.R.id.text2)).setText(lastSmsCode(app, number));
        panel.findViewById(android.R.id.button2).performClick();
        idleUntil(() -> panel.isFinishing());
        ShadowLooper.idleMainLooper();
        return panel;
    }
}
