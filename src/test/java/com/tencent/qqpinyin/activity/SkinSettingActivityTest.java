/*
 * Covers the skin settings screen and the screens it leads to. These include changing the current
 * skin's background with a picked and cropped picture, listing a skin installed from a local
 * package, the skin size dialog, and downloading skins from the online category list. Two more
 * tests upgrade skin databases left at version 701. The first four tests clear SkinManager's
 * static instance, so it is built again for this test's application rather than kept from an
 * earlier one. Work done off the main thread is waited for, by polling with sleeps and looper
 * idling or with BackgroundJobs.idleUntil, before results are checked.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.database.SkinDao;
import com.tencent.qqpinyin.database.SkinDatabaseHelper;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.settings.LocalSkinInstallService;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinSettingActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /** "Change background" opens the built-in skin's backgrounds; a cropped picture saved as its portrait background. */
    @Test
    public void changeBackgroundSavesTheCroppedPicture() throws Exception {
        // A fresh process: no skin manager (and skin database) left from an earlier test's application.
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SkinSettingActivity settings = Robolectric.buildActivity(SkinSettingActivity.class).setup().get();
        PreferenceRows.click(settings, R.string.ui_set_skin_change_skin_background_key);
        // The background row starts SkinChangeBackgroundActivity, and its intent is then used to
        // build that screen.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SkinChangeBackgroundActivity.class.getName(), started.getComponent().getClassName());

        SkinChangeBackgroundActivity screen = Robolectric.buildActivity(SkinChangeBackgroundActivity.class, started)
                .setup().get();
        // After a fresh SkinManager the current skin is the built-in one, and the screen's title
        // must show its name.
        SkinInfo skin = SkinManager.getInstance().getSkinById(SkinManager.getInstance().getCurrentSkinId());
        assertEquals(skin.skinName, ((TextView) screen.findViewById(R.id.skin_change_background_title)).getText());

        // "Change" for portrait: the gallery gives a picture, the crop screen hands it back cropped.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // The green 40 by 30 bitmap is saved as a PNG in the cache, so the gallery result can
        // point at a real file by URI.
        File file = new File(app.getCacheDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The change button starts the picker for a result, and the test answers each request
        // itself, in order.
        screen.findViewById(R.id.skin_change_background_list_item_btn_change).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // Answering the gallery request with the file's URI makes the screen start the crop
        // request next.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries the bitmap itself in the data extra, not a URI.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        screen.findViewById(R.id.skin_change_background_finish).performClick();
        assertTrue(screen.isFinishing());
        // The portrait background is written as p_kb_bkg.jpg in the skin's directory, and the next
        // check shows SkinManager then marks the skin as transparent.
        assertTrue(new File(SkinChangeBackgroundActivity.skinDir(skin) + "p_kb_bkg.jpg").exists());
        assertTrue(SkinManager.getInstance().getSkinById(skin.skinId).isTransparent);
    }

    /** "Skin select list" lists the installed skins of the older kind. */
    @Test
    public void skinListShowsTheInstalledSkin() throws Exception {
        // A fresh process: no skin manager (and skin database) left from an earlier test's application.
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "blue.qisx");
        // Builds a small skin package: a zip holding a qqPhoneTheme.ini that names skin id 4242,
        // plus a p.png preview entry whose content is a single byte.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("qqPhoneTheme.ini"));
            zip.write(("[General]\nskin_type=3\nskin_id=4242\nskin_name=Blue\nsquare_preview=p.png\n"
                    + "supports-screens=720\n").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("p.png"));
            zip.write(1);
        }
        // The install service is created and given the package's file URI directly through
        // onStartCommand.
        Robolectric.buildIntentService(LocalSkinInstallService.class).create().get()
                .onStartCommand(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)), 0, 1);
        // Installation finishes off the test thread, so the loop polls for skin 4242 for up to 500
        // rounds of 10 ms, idling the main looper each round, and after about five seconds it goes
        // on regardless.
        for (int i = 0; i < 500 && SkinManager.getInstance().getSkinById(4242) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        SkinSettingActivity settings = Robolectric.buildActivity(SkinSettingActivity.class).setup().get();
        PreferenceRows.click(settings, R.string.skin_select_list_key);
        // The first time a tip offers more skins online; "Cancel" goes to the installed ones.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The installed-skin list is started for a result, so it is taken from the for-result
        // queue.
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        SkinListActivitiy list = Robolectric.buildActivity(SkinListActivitiy.class, started).setup().get();
        // A single row, named Blue, means the list holds the installed package and nothing else.
        assertEquals(1, list.getListAdapter().getCount());
        // Each row is a map keyed by column name, and skin_name holds the name given in the ini
        // file.
        assertEquals("Blue", ((Map) list.getListAdapter().getItem(0)).get("skin_name"));
    }

    /** "Skin size" in a new process: its dialog is titled with the current skin, the built-in one. */
    @Test
    public void skinSizeDialogNamesTheCurrentSkin() {
        // Clearing the instance makes the built-in skin the current one, and that skin's name is
        // the dialog title.
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        SkinSettingActivity settings = Robolectric.buildActivity(SkinSettingActivity.class).setup().get();
        PreferenceRows.click(settings, R.string.ui_set_skin_size_key);
        assertEquals("\u9ed8\u8ba4", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** "Down load skin" lists the server's skins of a category; a skin's page downloads and installs it. */
    @Test
    public void skinsOfTheOnlineListAreDownloaded() throws Exception {
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        SkinSettingActivity settings = Robolectric.buildActivity(SkinSettingActivity.class).setup().get();
        // The download row starts the category screen for a result, and that intent is used to
        // build the category screen.
        PreferenceRows.click(settings, R.string.ui_set_down_load_skin_key);
        SkinDownloadCategoryActivity categories = Robolectric.buildActivity(SkinDownloadCategoryActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        ListView types = (ListView) categories.findViewById(R.id.skin_download_category_listview);
        // Categories load in the background, so idleUntil waits until the list has an adapter
        // before any row is clicked.
        BackgroundJobs.idleUntil(() -> types.getAdapter() != null);
        // Tapping the first category starts the skin list for that category.
        types.performItemClick(null, 0, 0);
        SkinDownloadActivity list = Robolectric.buildActivity(SkinDownloadActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        ListView skins = (ListView) list.findViewById(R.id.skin_download_listview);
        BackgroundJobs.idleUntil(() -> skins.getAdapter() != null);
        // The first two skins are downloaded in turn, so at least two must be listed.
        for (int i = 0; i < 2; i++) {
            // Each row is a map whose SkinID string is parsed into the long id that SkinManager is
            // later asked for; an id that is not a number throws NumberFormatException.
            long id = Long.parseLong((String) ((Map) skins.getAdapter().getItem(i)).get("SkinID"));
            skins.performItemClick(null, i, i);
            SkinDetailedActivity page = Robolectric.buildActivity(SkinDetailedActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            // The download button on the skin's page starts the download and install, and
            // idleUntil waits until SkinManager knows the id.
            page.findViewById(R.id.skin_detailed_download).performClick();
            BackgroundJobs.idleUntil(() -> SkinManager.getInstance().getSkinById(id) != null);
            assertNotNull(SkinManager.getInstance().getSkinById(id));
        }
    }

    /** The skin database an old version (701) left behind is upgraded and opens. */
    @Test
    public void anOldSkinDatabaseIsUpgraded() {
        Application app = RuntimeEnvironment.getApplication();
        // Deleting the file first makes sure it holds only the old table written here.
        app.deleteDatabase("qqpy.db");
        SQLiteDatabase old = app.openOrCreateDatabase("qqpy.db", 0, null);
        // The old database has a skin_table with a single skin_id column, and its user version is
        // set to 701.
        old.execSQL("CREATE TABLE skin_table (skin_id INTEGER)");
        old.setVersion(701);
        old.close();
        // Opening through SkinDatabase with version 3028 runs the upgrade from 701, and reaching
        // version 3028 shows that the upgrade finished.
        SQLiteDatabase db = new SkinDatabase(app, 3028, 1).getHelper().getWritableDatabase();
        assertEquals(3028, db.getVersion());
        db.close();
    }

    /** A skin table at 701 is rebuilt with the current columns, and the database opens. */
    @Test
    public void aSkinTableAt701IsRebuilt() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase("skins701.db", 0, null);
        // Unlike the test above, the table is created with the current SkinDao SQL, but it is
        // still marked as version 701.
        old.execSQL(SkinDao.createTableSql("skin_table"));
        old.setVersion(701);
        old.close();
        // Opening for writing runs the helper's upgrade from 701, which must end at version 3000.
        SQLiteDatabase db = new SkinDatabaseHelper(app, "skins701.db").getWritableDatabase();
        assertEquals(3000, db.getVersion());
        db.close();
    }
}
