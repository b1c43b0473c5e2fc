package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.common.api.SkinItemBean;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.settings.AppProcessLauncher;
import com.tencent.qqpinyin.settings.AppProcessService;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.bean.DiyTag;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData.SkinDIYItem;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.database.SkinTagDao;
import com.tencent.qqpinyin.skinstore.keyboard.CustomKeyboardView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinDIYActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule account = SignedOutAccount.rule();

    /**
     * A signed-in user makes a skin on a background and a key style the server offers, publishes
     * it, and finds it among "my skins" on the home screen's mine tab. The running keyboard loads
     * the made skin with the key style's colours.
     */
    @Test
    public void skinMadeOnAServedBackgroundIsPublishedAndListedInMySkins() throws Exception {
        QQPYInputMethodService keyboard = RunningKeyboard.start();
        SkinDIYActivity editor = openEditor(keyboard);

        // The backgrounds tab lists the server's backgrounds after its own tiles; "Meadow" is picked.
        BackgroundJobs.idleUntil(() -> meadow(editor) >= 0);
        GridView backgrounds = editor.findViewById(R.id.gv_skin_div_bg);
        int at = meadow(editor);
        SkinDIYItem meadow = (SkinDIYItem) backgrounds.getAdapter().getItem(at);
        backgrounds.performItemClick(null, at, at);
        BackgroundJobs.idleUntil(() -> meadow.enabled);
        assertTrue(meadow.enabled);
        // The keys tab lists the server's key styles after the built-in one; "Ink" is tapped.
        RecyclerView keys = editor.findViewById(R.id.rv_skin_diy_key);
        BackgroundJobs.idleUntil(() -> ink(keys) != null);
        SkinDIYItem ink = ink(keys);
        at = ReflectionHelpers.<List<SkinDIYItem>>callInstanceMethod(keys.getAdapter(), "getData").indexOf(ink);
        RecyclerView.ViewHolder tile = keys.getAdapter().createViewHolder(keys, keys.getAdapter().getItemViewType(at));
        keys.getAdapter().bindViewHolder(tile, at);
        tile.itemView.findViewById(R.id.iv_skin_diy_key).performClick();
        BackgroundJobs.idleUntil(() -> ink.enabled);
        assertTrue(ink.enabled);

        Intent publishIntent = done(editor, keyboard);
        // Its candidate bar's text colour is the key style's ([CandidateBar] textfirst_color), not transparent.
        assertEquals(0xff263238, SkinManager.getInstance().getSkinConfig().getNormalColor());
        keyboard.getWindow().dismiss();

        SkinDIYPublishActivity publish = Robolectric.buildActivity(SkinDIYPublishActivity.class, publishIntent)
                .setup().get();
        ((EditText) publish.findViewById(R.id.et_diy_skin_name)).setText("Meadow");
        publish.findViewById(R.id.btn_diy_publish).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) publish.getSupportFragmentManager().findFragmentByTag("dialog");
        if (confirm != null) {
            confirm.getView().findViewById(R.id.tv_ok).performClick();
        }
        BackgroundJobs.idleUntil(() -> shadowOf(publish).peekNextStartedActivity() != null);
        Intent home = shadowOf(publish).getNextStartedActivity();
        assertNotNull(home);
        String skinId = home.getStringExtra("skinId");
        // The published package names the served background (id 201), which installs take from
        // the server's single_source.
        assertTrue(entry(server.store().getFile("skins/" + skinId + ".zip"), "common_config.ini")
                .contains("[Keyboard_Bg_Type]\nname=201"));

        // Home opens on the mine tab, whose skin list holds the published skin.
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        BackgroundJobs.idleUntil(() -> mySkin(homeScreen, skinId) != null);
        SkinItemBean listed = mySkin(homeScreen, skinId);
        assertNotNull(listed);
        assertEquals("Meadow", listed.skinName);
    }

    /**
     * A skin made on the user's own photo, picked in the gallery, cut on the crop screen and saved
     * on the filter screen, is loaded by the running keyboard and listed among the skins made.
     */
    @Test
    public void skinMadeOnTheUsersPhotoIsLoadedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QQPYInputMethodService keyboard = RunningKeyboard.start();
        SkinDIYActivity editor = openEditor(keyboard);
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap picture = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff8d6e63);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery tile; the gallery hands back the photo.
        ((GridView) editor.findViewById(R.id.gv_skin_div_bg)).performItemClick(null, 1, 1);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        answer(editor, R.id.btn_crop_save);
        answer(editor, R.id.tv_diy_filter_save);

        // Done, not within half a second of the filter's save (the app drops such a second tap).
        Thread.sleep(600);
        done(editor, keyboard);
        long made = SkinManager.getInstance().getCurrentSkinId();
        // Its candidate bar's text colour is the default key part's ([CandidateBar] textfirst_color), not transparent.
        assertEquals(0xff1565c0, SkinManager.getInstance().getSkinConfig().getNormalColor());
        keyboard.getWindow().dismiss();
        // My skins, as the store's "made" entry opens it (SkinMyActivity.startForResult).
        SkinMyActivity mine = Robolectric.buildActivity(SkinMyActivity.class,
                new Intent(app, SkinMyActivity.class).putExtra("skin_type", 1)).setup().get();
        IndicatorPagerHelper.IndicatorPagerAdapter pages = (IndicatorPagerHelper.IndicatorPagerAdapter)
                ((ViewPager) mine.findViewById(R.id.vp_skin_my)).getAdapter();
        GridView grid = pages.getCachedFragment(1).getView().findViewById(R.id.gv_skin_my);
        BackgroundJobs.idleUntil(() -> grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(made, ((SkinSaveResult) grid.getAdapter().getItem(0)).id);
    }

    /**
     * The editor's first fetch saves the DIY parts and tags with the versions the server gave; the
     * parts update the store starts and the tag list the publish screen opens ask the server with them,
     * and the tag list shows each of a label's keywords.
     */
    @Test
    public void laterFetchesOfTheDiyPartsAndTagsAskWithTheSavedVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkinDIYActivity editor = openEditor(RunningKeyboard.start());
        BackgroundJobs.idleUntil(() -> SettingsManager.getInstance().getSkinTagVersion() > 0);
        shadowOf(app).clearStartedServices();
        AppProcessLauncher.notifySkinUpdate(app, false);
        Robolectric.buildService(AppProcessService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        SkinDIYTagListActivity.start(editor, "", 0, 1);
        SkinDIYTagListActivity tagList = Robolectric.buildActivity(SkinDIYTagListActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        List<JSONObject> sources = server.store().list("source_list asked");
        List<JSONObject> labels = server.store().list("label_list asked");
        BackgroundJobs.idleUntil(() -> sources.size() > 1 && labels.size() > 1);
        // The server's diy.json is at version 3, its labels at 1.
        assertEquals(3, sources.get(1).optLong("ver"));
        assertEquals(1, labels.get(1).optLong("ver"));
        // The Scenery label's keywords "sea;forest;sky" are listed one by one.
        List<String> shown = new ArrayList<>();
        for (DiyTag tag : ((BaseRecyclerAdapter<DiyTag>) ((RecyclerView) tagList.findViewById(R.id.rv_skin_diy_tag_list)).getAdapter()).getData()) {
            shown.add(tag.name);
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("sea", "forest", "sky")));
    }

    /**
     * The keyboard shows; the store's "make a skin" entry asks the signed-out user to sign in
     * first, then opens the editor as a fresh install has it (no DIY parts fetched yet: the
     * settings and the parts' databases outlive an earlier test that fetched them).
     */
    private static SkinDIYActivity openEditor(QQPYInputMethodService keyboard) throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        keyboard.onCreateInputView();
        SettingsManager.getInstance().setDiyDataVersion(0);
        SettingsManager.getInstance().setSkinTagVersion(0);
        ReflectionHelpers.setStaticField(SkinDiyDataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SkinTagDao.class, "sInstance", null);
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        SkinDIYActivity.startAction(store, 0, 1);
        SignedOutAccount.signInOnThePanel("13800138000");
        ActivityController<SkinDIYActivity> editor = Robolectric.buildActivity(SkinDIYActivity.class,
                shadowOf(store).getNextStartedActivity()).create();
        // The editor fetches the parts; its tabs list the saved parts once, when first laid out, and
        // not again when the fetch ends later, so the screen is laid out once they are saved.
        BackgroundJobs.idleUntil(() -> SettingsManager.getInstance().getDiyDataVersion() > 0);
        return editor.start().postCreate(null).resume().visible().get();
    }

    /** The screen the editor started for a result: its save is tapped and its result handed back. */
    @SuppressWarnings("unchecked")
    private static void answer(SkinDIYActivity editor, int save) throws Exception {
        Intent started = shadowOf(editor).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                started.getComponent().getClassName()), started).setup().get();
        screen.findViewById(save).performClick();
        BackgroundJobs.idleUntil(screen::isFinishing);
        shadowOf(editor).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * The device has drawn the editor's keyboard preview once; Done makes the skin and switches
     * to it (a wallpaper skin, type 11), and the keyboard loads it in place of its own. Returns
     * the publish page's intent Done started.
     */
    private static Intent done(SkinDIYActivity editor, QQPYInputMethodService keyboard) throws InterruptedException {
        View preview = find(editor.getWindow().getDecorView(), CustomKeyboardView.class);
        preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)));
        editor.findViewById(R.id.tv_skin_diy_done).performClick();
        BackgroundJobs.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent publishIntent = shadowOf(editor).getNextStartedActivity();
        assertNotNull(publishIntent);
        ImeSkinController running = ReflectionHelpers.getField(keyboard, "skinPlatform");
        long made = SkinManager.getInstance().getCurrentSkinId();
        BackgroundJobs.idleUntil(() -> ((SkinInfo) ReflectionHelpers.getField(running, "currentSkinInfo")).skinId == made);
        assertEquals(made, ((SkinInfo) ReflectionHelpers.getField(running, "currentSkinInfo")).skinId);
        assertEquals(SkinInfo.TYPE_UGC_WALLPAPER, ((SkinInfo) ReflectionHelpers.getField(running, "currentSkinInfo")).skinType);
        return publishIntent;
    }

    /** The position of the served background "Meadow" in the backgrounds tab, -1 while absent. */
    private static int meadow(SkinDIYActivity editor) {
        GridView backgrounds = editor.findViewById(R.id.gv_skin_div_bg);
        for (int j = 0; j < backgrounds.getAdapter().getCount(); j++) {
            if ("Meadow".equals(((SkinDIYItem) backgrounds.getAdapter().getItem(j)).itemName)) {
                return j;
            }
        }
        return -1;
    }

    /** The skin of the id in the home screen's mine tab, null while absent. */
    private static SkinItemBean mySkin(HomeActivity homeScreen, String skinId) {
        RecyclerView mine = (RecyclerView) find(homeScreen.getWindow().getDecorView(), R.id.gv_skin_mine);
        List<SkinItemBean> skins = mine == null || mine.getAdapter() == null ? null
                : ReflectionHelpers.<List<SkinItemBean>>callInstanceMethod(mine.getAdapter(), "getData");
        for (int j = 0; skins != null && j < skins.size(); j++) {
            if (String.valueOf(skins.get(j).skinId).equals(skinId)) {
                return skins.get(j);
            }
        }
        return null;
    }

    /** The served key style "Ink" in the keys tab, null while absent. */
    private static SkinDIYItem ink(RecyclerView keys) {
        for (SkinDIYItem style : ReflectionHelpers.<List<SkinDIYItem>>callInstanceMethod(keys.getAdapter(), "getData")) {
            if ("Ink".equals(style.itemName)) {
                return style;
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }

    private static String entry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (name.equals(e.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    return new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static View find(View view, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(view) : view.getId() == (Integer) what) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
