package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.catedict.DownloadedDictProvider;
import com.tencent.qqpinyin.client.SkinKeyboardView;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.catedict.SubCateDictActivityTest;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.widget.expand.ExpandMenuGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DictManagerMainActivityTest {

    /** Menu taps under 500 ms apart are dropped; the last one may come from the test before. */
    @Before
    public void forgetTheLastTap() throws Exception {
        Field last = DebounceChecker.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void customPhraseEditItemOpensThePhraseEditor() {
        DictManagerMainActivity activity = Robolectric.buildActivity(DictManagerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView menus = activity.findViewById(R.id.lv_list);

        // The first group is the custom phrases; its first menu item is "edit".
        ViewGroup items = menus.getChildAt(0).findViewById(R.id.ll_expandMenu);
        items.getChildAt(0).performClick();
        assertEquals(CustomPhraseEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localDictionaryAutoUpdateItemStoresTheSwitchAndEveryGroupIsBuilt() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setDictAutoUpdate(true);
        DictManagerMainActivity activity = Robolectric.buildActivity(DictManagerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView menus = activity.findViewById(R.id.lv_list);
        // Groups 5 (sync settings) and 7 (candidate clip) size their icon in the row's RelativeLayout.
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            assertNotNull(menus.getAdapter().getView(i, null, menus));
        }

        // Group 1 holds the local dictionary; its third item (child 4, after two dividers) is "update automatically".
        ViewGroup item = (ViewGroup) ((ViewGroup) menus.getChildAt(1).findViewById(R.id.ll_expandMenu)).getChildAt(4);
        item.performClick();
        assertEquals(false, settings.isDictAutoUpdate());
        assertEquals(activity.getString(R.string.closed), ((TextView) item.findViewById(R.id.tv_item2)).getText().toString());
    }

    /**
     * Scrolled down to the contacts, each row shows its own group, and the contacts' "update
     * automatically" item switches theirs.
     */
    @Test
    public void scrolledMenuActsOnTheGroupItShows() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setContactAutoUpdate(true);
        DictManagerMainActivity activity = Robolectric.buildActivity(DictManagerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView menus = activity.findViewById(R.id.lv_list);
        // Row by row, as a finger scrolls: rows scrolled off are taken again for the rows coming in.
        scrollTo(menus, 1);
        scrollTo(menus, 2);
        assertEquals(2, menus.getFirstVisiblePosition());
        for (int i = 0; i < menus.getChildCount(); i++) {
            assertEquals(((ExpandMenuGroup) menus.getItemAtPosition(2 + i)).getTitle(),
                    ((TextView) menus.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }

        // The contacts' third item (child 4, after two dividers) is "update automatically".
        ViewGroup item = (ViewGroup) ((ViewGroup) menus.getChildAt(0).findViewById(R.id.ll_expandMenu)).getChildAt(4);
        item.performClick();
        assertEquals(false, settings.isContactAutoUpdate());
        assertEquals(activity.getString(R.string.closed), ((TextView) item.findViewById(R.id.tv_item2)).getText().toString());
    }

    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    @Test
    public void dictionaryStoreListsWhatTheProviderHoldsAndShowsAFailedUpdate() {
        ContentValues row = new ContentValues();
        row.put("dict_name", "Cities");
        row.put("dict_downloadstate", 2);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DownloadedDictProvider.CONTENT_URI, row);
        DictManagerMainActivity activity = Robolectric.buildActivity(DictManagerMainActivity.class).setup().get();
        activity.findViewById(R.id.catedict).performClick();
        ShadowLooper.idleMainLooper();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        ListView downloaded = activity.findViewById(R.id.downloadedcatedictlist);
        assertEquals(1, downloaded.getAdapter().getCount());

        // The catalogue's update broadcast reports a failure: the category list gives way to its error view.
        activity.sendBroadcast(new Intent("com.tencent.qqpinyin.action.dictupdate").putExtra("event_type", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_error).getVisibility());
    }

    /** A word file picked for the user dictionary (request 2) is imported and reported done. */
    @Test
    public void pickedUserWordFileIsImported() throws Exception {
        File words = new File(RuntimeEnvironment.getApplication().getFilesDir(), "words.txt");
        Files.write(words.toPath(), "\uFEFF词库 ci'ku\n".getBytes("UTF-16LE"));
        DictManagerMainActivity activity = Robolectric.buildActivity(DictManagerMainActivity.class).setup().get();
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("selectFileName", words.getPath()));
        String imported = activity.getString(R.string.import_user_dict_success_message);
        for (int i = 0; i < 500 && !ShadowToast.showedToast(imported); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.showedToast(imported));
    }

    /**
     * The hot-words "update" item fetches the words dated after the last fetch and keeps the newest
     * date; the running keyboard offers a fetched word when its pinyin is typed.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void hotWordsUpdateFetchesTheNewWords() throws Throwable {
        SettingsManager.getInstance().setHotWordDate("20240110");
        new StandInRule().apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                QQPYInputMethodService keyboard = RunningKeyboard.startInPlainField();
                DictManagerMainActivity activity = Robolectric.buildActivity(DictManagerMainActivity.class).setup().get();
                ShadowLooper.idleMainLooper();
                ListView menus = activity.findViewById(R.id.lv_list);
                // Group 3 holds the hot words (on a screen tall enough to show it); its first item is "update".
                ((ViewGroup) menus.getChildAt(3).findViewById(R.id.ll_expandMenu)).getChildAt(0).performClick();
                String updated = activity.getString(R.string.hot_words_update_success);
                for (int i = 0; i < 500 && !ShadowToast.showedToast(updated); i++) {
                    Thread.sleep(10);
                    ShadowLooper.idleMainLooper();
                }
                assertTrue(ShadowToast.showedToast(updated));
                assertEquals("20240120", SettingsManager.getInstance().getHotWordDate());

                // la'ba typed on the keyboard's 3x3 pinyin keys
                SkinComponents skin = ((ImeSkinController) ReflectionHelpers.getField(keyboard, "skinPlatform")).getComponents();
                for (char key : "5222".toCharArray()) {
                    FloatRect bounds = RunningKeyboard.findKey(skin, String.valueOf(key)).getBounds();
                    RunningKeyboard.tap(RunningKeyboard.find(keyboard.getWindow().getWindow().getDecorView(), SkinKeyboardView.class),
                            bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
                }
                IMCandItem first = new IMCandItem();
                IMProxy.GetInstance().IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, 0, first);
                assertEquals("腊八", first.mCandBuffer);
                // Its window closes, so no later test lays it out on another test's skin.
                keyboard.getWindow().dismiss();
            }
        }, Description.EMPTY).evaluate();
    }

    /**
     * With the store tab open, a search finds two dictionaries and both download from its list:
     * each is installed, and Capitals, on the tab's hot list too, shows installed there.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void searchFromTheOpenStoreTabFindsAndDownloadsTwoDictionaries() throws Throwable {
        SubCateDictActivityTest.forgetTheStore();
        new StandInRule().apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                DictManagerMainActivity store = Robolectric.buildActivity(DictManagerMainActivity.class).setup().get();
                GridView hot = openTheStoreTab(store);

                store.findViewById(R.id.search).performClick();
                SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                        shadowOf(store).getNextStartedActivity()).setup().get();
                EditText query = search.findViewById(R.id.search_query_edit_text);
                query.setText("ls");
                // The box the user typed in has the focus (the host keeps it in the activity's shadow).
                shadowOf(search).setCurrentFocus(query);
                search.findViewById(R.id.search).performClick();
                ListView found = search.findViewById(R.id.search_result_list);
                // Two rows and the list's "more" footer (on a screen tall enough to show them).
                for (int i = 0; i < 500 && found.getChildCount() < 3; i++) {
                    Thread.sleep(10);
                    ShadowLooper.idleMainLooper();
                }
                assertEquals(View.VISIBLE, found.getVisibility());
                assertEquals(3, found.getChildCount());
                for (int row = 0; row < 2; row++) {
                    SubCateDictActivityTest.download(found.getChildAt(row));
                    assertEquals(View.VISIBLE, found.getChildAt(row).findViewById(R.id.downloadfinish).getVisibility());
                }
                assertEquals(View.VISIBLE, hot.getChildAt(0).findViewById(R.id.downloadfinish).getVisibility());
            }
        }, Description.EMPTY).evaluate();
    }

    /** Taps the store tab and waits for its hot list, which the server's catalogue begins with Capitals. */
    static GridView openTheStoreTab(DictManagerMainActivity store) throws InterruptedException {
        store.findViewById(R.id.catedict).performClick();
        ShadowLooper.idleMainLooper();
        GridView hot = store.findViewById(R.id.gridview);
        for (int i = 0; i < 500 && hot.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Capitals", ((TextView) hot.getChildAt(0).findViewById(R.id.dictName)).getText().toString());
        return hot;
    }
}
