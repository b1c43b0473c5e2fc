/*
 * Tests the category dictionary screen in three cases: opening from a catalogue file kept on disk,
 * rebuilding after recreation, and downloading dictionaries from the server's catalogue. In the
 * download case, each dictionary's words must then appear among the engine's candidates.
 * Process-wide singletons are cleared through reflection, so each test starts like a process that
 * has parsed nothing. Public static helpers reset the store, download a row and collect the
 * candidates for typed keys.
 */
package com.tencent.qqpinyin.catedict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SubCateDictActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    private static String name(String text) {
        // Names in the catalogue XML are Base64 of the UTF-8 text, so the helper encodes them the
        // same way.
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps on disk the catalogue the store saved: category Places (167) with the given subcategories. */
    private static void keepCatalogue(Application app, String subcategories) throws IOException {
        // Category 167 wraps the given subcategory elements: each l_type child is a subcategory
        // and each l_file is a dictionary.
        String xml = "<lexicon_type><l_type id=\"167\" name=\"" + name("Places") + "\">" + subcategories + "</l_type></lexicon_type>";
        // Writes the catalogue into the app's data directory, the file this test expects the
        // screen to open from.
        try (FileOutputStream out = new FileOutputStream(new File(app.getApplicationInfo().dataDir, "cate_catalog.xml"))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void categoryOpensFromTheCatalogueKeptOnDisk() throws Exception {
        // No catalogue screen has parsed the catalogue in this process.
        Field instance = LexiconManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the screen parse the file instead of using a
        // catalogue already in memory.
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Clears downloaded dictionaries, so no row shows an installed state left by an earlier
        // test.
        DownloadedDictStore.getInstance(app).clearDicts();
        keepCatalogue(app, "<l_type id=\"1671\" name=\"" + name("Cities") + "\"><l_file id=\"9\" name=\"" + name("Beijing") + "\"/></l_type>"
                + "<l_type id=\"1672\" name=\"" + name("Rivers") + "\"><l_file id=\"10\" name=\"" + name("Yangtze") + "\"/></l_type>");

        SubCateDictActivity activity = Robolectric.buildActivity(SubCateDictActivity.class,
                new Intent(app, SubCateDictActivity.class).putExtra("dictCataNo", "167")).setup().get();
        assertEquals("Places", ((TextView) activity.findViewById(R.id.catetitle)).getText().toString());
        ViewGroup tabs = activity.findViewById(R.id.cate_header);
        // There is one tab per subcategory, two here, and the second tab follows the file order.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Rivers", ((TextView) tabs.getChildAt(1)).getText().toString());
    }

    /** Turned, the category screen is built again and its pages come back from the saved state. */
    @Test
    public void categoryScreenIsBuiltAgainWhenRecreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Does the same reset as the first test, using Robolectric's reflection helper.
        ReflectionHelpers.setStaticField(LexiconManager.class, "instance", null);
        keepCatalogue(app, "<l_type id=\"1671\" name=\"" + name("Cities") + "\"><l_file id=\"9\" name=\"" + name("Beijing") + "\"/></l_type>");

        SubCateDictActivity activity = Robolectric.buildActivity(SubCateDictActivity.class,
                new Intent(app, SubCateDictActivity.class).putExtra("dictCataNo", "167")).setup().recreate().get();
        assertEquals("Places", ((TextView) activity.findViewById(R.id.catetitle)).getText().toString());
    }

    /**
     * The store tab fetches the catalogue; in a category the first dictionary's download installs
     * it: the row shows it installed, the provider lists it, and the engine offers its words. The
     * next dictionary installed joins it (their paths here are longer than 127 bytes).
     */
    @Test
    public void downloadedDictionaryIsInstalledAndItsWordsAreOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        forgetTheStore();
        // Fetches the catalogue from the server; parsing finishes asynchronously.
        CateDictXmlManager.getInstance(app).update();
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each time, until
        // subcategory 1671 has been parsed.
        for (int i = 0; i < 500 && (LexiconManager.getInstance() == null || LexiconManager.getLexicon("1671") == null); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        SubCateDictActivity activity = Robolectric.buildActivity(SubCateDictActivity.class,
                new Intent(app, SubCateDictActivity.class).putExtra("dictCataNo", "167")).setup().get();
        ListView list = activity.findViewById(R.id.catedictlist);
        View row = list.getChildAt(0);
        assertEquals("Capitals", ((TextView) row.findViewById(R.id.title)).getText().toString());
        download(row);
        // The visible finish mark means the download and install completed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadfinish).getVisibility());
        // Queries all provider rows and collects their names, to check the new dictionary is among
        // them.
        Cursor cursor = app.getContentResolver().query(DownloadedDictProvider.CONTENT_URI, null, null, null, null);
        List<String> installed = new ArrayList<>();
        while (cursor.moveToNext()) {
            installed.add(cursor.getString(cursor.getColumnIndexOrThrow("dict_name")));
        }
        cursor.close();
        // The collected list serves as the failure message, so a missing name shows what was
        // installed.
        assertTrue(installed.toString(), installed.contains("Capitals"));

        // Its word comes up when its code is typed on the 26-key pinyin keyboard.
        IMAdaptSogou.getInstance().setSogouIME(IMProxy.IME_KEYBOARD_QWERTY, IMProxy.IME_TYPE_PINYIN);
        // Typing the pinyin code on the 26-key layout must offer the dictionary's word.
        assertTrue(offered("beijing").contains("北京"));

        download(list.getChildAt(1));
        assertTrue(offered("shanghai").contains("上海"));
        // The first dictionary's word is still offered after the second one installs, so
        // installing one keeps the other.
        assertTrue(offered("beijing").contains("北京"));
    }

    /** A fresh process that has fetched no catalogue and downloaded nothing. */
    public static void forgetTheStore() {
        // Nulls three singletons, clears downloaded dictionaries, deletes the catalogue file and
        // resets the last update time to 0.
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LexiconManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CateDictXmlManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CateDictManager.class, "instance", null);
        DownloadedDictStore.getInstance(app).clearDicts();
        new File(FileUtils.getAppDataDir(app) + "/cate_catalog.xml").delete();
        SettingsManager.getInstance().setLastUpdateTime(0);
    }

    /** Taps the row's download and waits until it shows the dictionary installed. */
    public static void download(View row) throws InterruptedException {
        row.findViewById(R.id.download).performClick();
        // Uses the same bound as the catalogue wait, 500 polls at 10 ms. It returns without
        // failing if the mark never shows, leaving the check to the caller's assertion.
        for (int i = 0; i < 500 && row.findViewById(R.id.downloadfinish).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The candidates the engine offers for the code typed. */
    public static List<String> offered(String code) {
        // The reset clears earlier input, so only this code's keys count.
        IMAdaptSogou.getInstance().reset();
        IMContext context = new IMContext();
        for (char key : code.toCharArray()) {
            // Event 1 with each character feeds one key press, and the context receives the engine
            // state.
            IMProxy.GetInstance().IMEventHandler(1, key, 0, 0, context, 0);
        }
        List<String> offered = new ArrayList<>();
        IMCandItem item = new IMCandItem();
        // Reads every cached word candidate; the same item object is refilled for each index, and
        // its buffer is read right after each fill.
        for (int i = 0; i < IMProxy.GetInstance().IMGetCacheTotal(IMProxy.IME_CANDIDATE_WORD); i++) {
            IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, i, item);
            offered.add(item.mCandBuffer);
        }
        return offered;
    }
}
