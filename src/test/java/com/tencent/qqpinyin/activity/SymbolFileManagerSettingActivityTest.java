/*
 * Exercises the symbol file export and import screen under Robolectric. Each test registers
 * storage space, builds the screen, clicks a preference row and waits for the progress dialog it
 * shows to close. The first test checks the success message naming the exported file and folder.
 * The second feeds that file back through the import picker's result and compares the symbol
 * engine's category names before and after.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SymbolFileManagerSettingActivityTest {

    @Test
    public void symbolsAreExportedIntoAFolderMadeForThem() throws InterruptedException {
        // Registers 1000 total, free and available blocks for the external storage directory, so
        // space queries on that path return nonzero values in the test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        SymbolFileManagerSettingActivity activity =
                Robolectric.buildActivity(SymbolFileManagerSettingActivity.class).setup().get();

        PreferenceRows.click(activity, R.string.input_set_symbol_file_manager_export_set_key);
        // Right after the click the latest dialog is the progress dialog; once it closes, the
        // latest is the result dialog whose message is read below.
        waitUntilClosed(ShadowDialog.getLatestDialog());

        assertEquals(String.format(activity.getString(R.string.export_symbol_success_msg), "symbol_android.txt",
                activity.getString(R.string.sdcard_data_path)),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** The exported file, picked for import, brings back every category it holds. */
    @Test
    public void anExportedFileImportsBackWhole() throws InterruptedException {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        SymbolFileManagerSettingActivity activity =
                Robolectric.buildActivity(SymbolFileManagerSettingActivity.class).setup().get();
        // Category names are read before exporting so the names after the import can be compared
        // with them, in order.
        List<String> before = categories();
        PreferenceRows.click(activity, R.string.input_set_symbol_file_manager_export_set_key);
        waitUntilClosed(ShadowDialog.getLatestDialog());

        PreferenceRows.click(activity, R.string.input_set_symbol_file_manager_import_set_key);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Storage root, data folder and file name together form the same location the success
        // message reports.
        String exported = StorageUtil.getStorageRoot() + activity.getString(R.string.sdcard_data_path) + "/symbol_android.txt";
        // Answers the picker with RESULT_OK and the exported path under the selectFileName extra,
        // as a file chosen in the picker would arrive.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectFileName", exported));
        waitUntilClosed(ShadowDialog.getLatestDialog());
        // The export leaves out the frequent symbols; the recent ones are kept through the import.
        before.remove("CommonUse");
        // List.remove(Object) drops only the first CommonUse entry, and assertEquals on lists is
        // order-sensitive, so every other category must come back in the same position.
        assertEquals(before, categories());
    }

    private static List<String> categories() {
        IMAdaptSogou engine = IMAdaptSogou.getInstance();
        List<String> names = new ArrayList<>();
        // The total is re-read on each pass; the engine is a shared singleton, so the list
        // reflects whatever state earlier steps left in it.
        for (int i = 0; i < engine.SymbolProcessGetCateTotal(); i++) {
            names.add(engine.SymbolProcessGetCateNamePtr(i));
        }
        return names;
    }

    /** Runs the main looper until the progress dialog the screen shows is closed. */
    private static void waitUntilClosed(Dialog progress) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing, leaving the
        // assertions that follow to catch an unfinished job. The sleep lets background work
        // advance, and idling the main looper runs what that work posted back.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
