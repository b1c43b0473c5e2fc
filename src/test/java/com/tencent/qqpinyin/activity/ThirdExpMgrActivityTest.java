package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThirdExpMgrActivityTest {

    /** The expression store opens the manager from its "mine" button; the manager lists the installed packs. */
    @Test
    public void installedPackIsListedByTheManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "pack1", "Cats");
        install(app, "pack2", "Dogs");

        ThirdExpListActivity store = Robolectric.buildActivity(ThirdExpListActivity.class,
                new Intent(app, ThirdExpListActivity.class)).setup().get();
        store.findViewById(R.id.iv_exp_my).performClick();
        Intent started = shadowOf(store).getNextStartedActivity();
        ThirdExpMgrActivity mgr = Robolectric.buildActivity(ThirdExpMgrActivity.class, started).setup().get();
        ListView list = (ListView) mgr.findViewById(R.id.exp_list);
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // The latest installed pack is on top.
        assertEquals("Dogs", ((ExpInfo) list.getAdapter().getItem(0)).expName);

        // With two packs the sort screen opens and lists both.
        mgr.findViewById(R.id.go_ahead).performClick();
        ThirdExpSortActivity sort = Robolectric.buildActivity(ThirdExpSortActivity.class,
                shadowOf(mgr).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) sort.findViewById(R.id.exp_list)).getAdapter().getCount());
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
