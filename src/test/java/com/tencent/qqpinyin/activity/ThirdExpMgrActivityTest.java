package com.tencent.qqpinyin.activity;

import static com.tencent.qqpinyin.RunningKeyboard.expressionPage;
import static com.tencent.qqpinyin.RunningKeyboard.openBoard;
import static com.tencent.qqpinyin.RunningKeyboard.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.thirdexp.ExpDbManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class ThirdExpMgrActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * The expression store opens the manager from its "mine" button; the manager lists the installed packs
     * and keeps the order saved on its sort screen.
     */
    @Test
    public void installedPacksAreListedAndSorted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "pack1", "Cats");
        install(app, "pack2", "Dogs");

        ThirdExpListActivity store = Robolectric.buildActivity(ThirdExpListActivity.class,
                new Intent(app, ThirdExpListActivity.class)).setup().get();
        store.findViewById(R.id.iv_exp_my).performClick();
        Intent started = shadowOf(store).getNextStartedActivity();
        ActivityController<ThirdExpMgrActivity> controller = Robolectric.buildActivity(ThirdExpMgrActivity.class, started).setup();
        ThirdExpMgrActivity mgr = controller.get();
        ListView list = (ListView) mgr.findViewById(R.id.exp_list);
        waitForRows(list);
        assertEquals(2, list.getAdapter().getCount());
        // The latest installed pack is on top.
        assertEquals("Dogs", ((ExpInfo) list.getAdapter().getItem(0)).expName);

        // With two packs the sort screen opens and lists both.
        mgr.findViewById(R.id.go_ahead).performClick();
        controller.pause();
        ThirdExpSortActivity sort = Robolectric.buildActivity(ThirdExpSortActivity.class,
                shadowOf(mgr).getNextStartedActivity()).setup().get();
        DragSortListView sortList = (DragSortListView) sort.findViewById(R.id.exp_list);
        assertEquals(2, sortList.getAdapter().getCount());

        // Dogs dragged below Cats and saved: back in the manager, the saved order stays.
        ((DragSortListView.DropListener) ReflectionHelpers.getField(sortList, "mDropListener")).drop(0, 1);
        sort.findViewById(R.id.go_ahead).performClick();
        controller.resume();
        for (int i = 0; i < 100 && "Dogs".equals(((ExpInfo) list.getAdapter().getItem(0)).expName); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Cats", ((ExpInfo) list.getAdapter().getItem(0)).expName);
        assertEquals("Dogs", ((ExpInfo) list.getAdapter().getItem(1)).expName);
    }

    /**
     * Packs downloaded from their own pages (not from the store's list) are on the running keyboard's
     * expression board with all their pictures: each pack's tab shows its own pictures, and a tapped
     * one is sent from the pack's folder.
     */
    @Test
    public void packDownloadedFromItsPageIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        QQPYInputMethodService service = RunningKeyboard.start();
        service.onCreateInputView();
        // A chat's field takes the pictures the keyboard sends as private commands.
        final List<Bundle> sent = new ArrayList<>();
        EditText chat = new EditText(app) {
            @Override
            public boolean onPrivateIMECommand(String action, Bundle data) {
                return sent.add(data);
            }
        };
        EditorInfo field = new EditorInfo();
        field.inputType = InputType.TYPE_CLASS_TEXT;
        field.packageName = "com.example.chat";
        field.extras = new Bundle();
        field.extras.putStringArray("media_input_support_content", new String[] {"image/png", "image/gif"});
        RunningKeyboard.startInput(service, chat, field);

        downloadFromTheirPages("90103", "90102");
        // The newest pack's tab comes first; the board shows the pictures whose files its list names.
        View board = openBoard(service, 13);
        String[] firsts = {"90102/dog_hello.png", "90103/wave_hello.gif"};
        int[] counts = {2, 3};
        for (int tab = 0; tab < firsts.length; tab++) {
            RecyclerView grid = (RecyclerView) expressionPage(board, R.id.tv_third, tab).findViewById(R.id.gv_thirdtab_large_grid);
            assertEquals(counts[tab], grid.getChildCount());
            tapItem(grid, grid.getChildAt(0));
            BackgroundJobs.idleUntil(() -> !sent.isEmpty());
            assertEquals(new File(StorageUtil.getStorageRoot() + app.getString(R.string.sdcard_exp_path), firsts[tab]).getPath(),
                    sent.remove(0).getString("extra_value"));
        }
    }

    /**
     * The board's pack tabs take a finger: a tap opens the pack's page; a long press shows the bin,
     * and a release over it removes the pack, while a release away from it removes nothing.
     */
    @Test
    public void packTabTakesAFingerTapAndALongPressToTheBin() throws Exception {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        QQPYInputMethodService service = RunningKeyboard.startInPlainField();
        downloadFromTheirPages("90103", "90102");
        View board = openBoard(service, 13);
        expressionPage(board, R.id.tv_third, 0);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) board.findViewById(R.id.exp_bottom_tab_view)).getChildAt(0);
        View bin = board.findViewById(R.id.exp_delete_view);
        final Object shown = ToolboardManager.getCurrentBoard();
        // Dogs, the newest, is the first tab and Moves the second.
        tapItem(board, tabs.getChildAt(1));
        assertEquals(1, ((ViewPager) board.findViewById(R.id.viewpager)).getCurrentItem());
        // A long press shows the bin just above the tab: a release on the tab keeps the pack, one
        // just above it, over the bin, removes it.
        for (float above : new float[] {0, tabs.getChildAt(1).getHeight() / 2f + 1}) {
            finger(board, tabs.getChildAt(1), MotionEvent.ACTION_DOWN, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(bin.isShown());
            finger(board, tabs.getChildAt(1), MotionEvent.ACTION_MOVE, above);
            finger(board, tabs.getChildAt(1), MotionEvent.ACTION_UP, above);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(bin.isShown());
            assertEquals(above == 0, ExpRepository.getInstance().isExpReady("90103"));
        }
        // Told of the change, the keyboard builds the board again, with the other pack's tab alone.
        BackgroundJobs.idleUntil(Duration.ofMillis(50), () -> ToolboardManager.getCurrentBoard() != shown);
        board = ReflectionHelpers.getField(ToolboardManager.getCurrentBoard(), "panelView");
        expressionPage(board, R.id.tv_third, 0);
        assertEquals(1, ((ViewGroup) ((ViewGroup) board.findViewById(R.id.exp_bottom_tab_view)).getChildAt(0)).getChildCount());
        assertFalse(new File(StorageUtil.getStorageRoot() + RuntimeEnvironment.getApplication().getString(R.string.sdcard_exp_path), "90103").exists());
        assertTrue(ExpRepository.getInstance().isExpReady("90102"));
    }

    /**
     * A pack whose picture file is gone loses that picture's row while the list is read; the
     * packs read after it keep their pictures.
     */
    @Test
    public void aMissingPictureLeavesTheNextPacksPicturesListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExpDbManager cache = new ExpDbManager(app, 3028);
        ReflectionHelpers.setField(ExpRepository.getInstance(), "cache", cache);
        install(app, "pack1", "Cats");
        install(app, "pack2", "Dogs");
        File picture = new File(StorageUtil.getStorageRoot() + app.getString(R.string.sdcard_exp_path), "pack1/cat.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(1);
        }
        SQLiteDatabase db = ReflectionHelpers.<SQLiteOpenHelper>getField(cache, "dbHelper").getWritableDatabase();
        for (String[] item : new String[][] {{"pack1", "cat", picture.getPath()}, {"pack2", "dog", picture.getPath() + ".gone"}}) {
            ContentValues row = new ContentValues();
            row.put("expPkgId", item[0]);
            row.put("expItemId", item[1]);
            row.put("expPicUrl", item[2]);
            db.insert("exp_item_table", null, row);
        }
        // Dogs, the newest, is read first and its dead row removed; Cats still has its picture.
        List<ExpInfo> packs = ExpRepository.getInstance().getAllExpList();
        assertEquals("Cats", packs.get(1).expName);
        assertEquals(1, packs.get(1).expItems.size());
    }

    /** Downloads each pack from its own page, as a link to it opens it. */
    private static void downloadFromTheirPages(String... ids) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (final String id : ids) {
            ThirdExpInfoActivity.start(host, id);
            ThirdExpInfoActivity page = Robolectric.buildActivity(ThirdExpInfoActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            final View download = page.findViewById(R.id.exp_online_info_download);
            // The button takes taps once the page shows the pack.
            BackgroundJobs.idleUntil(Duration.ofMillis(100), download::hasOnClickListeners);
            download.performClick();
            BackgroundJobs.idleUntil(() -> ExpRepository.getInstance().isExpReady(id));
            assertTrue(ExpRepository.getInstance().isExpReady(id));
        }
    }

    /** A finger at the view's centre, raised by above, given to the board as the screen gives it. */
    private static void finger(View board, View view, int action, float above) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int[] boardAt = new int[2];
        board.getLocationOnScreen(boardAt);
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f - above, 0);
        event.offsetLocation(-boardAt[0], -boardAt[1]);
        board.dispatchTouchEvent(event);
    }

    @After
    public void forgetQueuedJobs() {
        // As QQPYInputMethodServiceTest: the sync job's scheduler would outlive this application.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    private static void waitForRows(ListView list) throws InterruptedException {
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A downloaded pack: its folder, its icon file and its row in the store. */
    private static void install(Application app, String id, String name) throws Exception {
        File dir = new File(StorageUtil.getStorageRoot() + app.getString(R.string.sdcard_exp_path), id);
        dir.mkdirs();
        File icon = new File(dir, "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(1);
        }
        ExpInfo info = new ExpInfo();
        info.expPkgId = id;
        info.expName = name;
        info.iconUrl2 = icon.getAbsolutePath();
        ExpRepository.getInstance().insert(info);
    }
}
