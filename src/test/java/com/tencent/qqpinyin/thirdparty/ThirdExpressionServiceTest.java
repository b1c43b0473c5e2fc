/*
 * Calls ThirdExpressionService through the interface its onBind returns, the way a bound client
 * would, and checks the result codes it reports. Every call answers through the listener's
 * onResult, which queues the code. result() waits up to ten seconds for the next code, while
 * answer() also idles the main looper while waiting. The tests cover installing a zipped pack from
 * a file path, refusing a nonexistent file and empty requests, and fetching packs by id. Installed
 * items are read back through ExpPackManager's singleton.
 */
package com.tencent.qqpinyin.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.qqpinyin.thirdexp.ExpPackManager;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionBean;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionInterface;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdExpressionListener;
import com.tencent.qqpinyin.thirdparty.aidl.ThirdTabBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class ThirdExpressionServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * The queue is bounded, and add throws on a full queue instead of silently dropping a code.
     */
    private final BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
    private final ThirdExpressionListener listener = new ThirdExpressionListener.ThirdExpressionListenerStub() {
        @Override
        public void onResult(int code) {
            results.add(code);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    /**
     * onCreate runs before onBind, and each call builds a new service instance.
     */
    private static ThirdExpressionInterface bind() {
        ThirdExpressionService service = Robolectric.buildService(ThirdExpressionService.class).create().get();
        return (ThirdExpressionInterface) service.onBind(new Intent());
    }

    /**
     * After ten seconds with no code, poll returns null, which fails with "no answer" instead of a
     * NullPointerException on unboxing.
     */
    private int result() throws InterruptedException {
        Integer code = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", code != null);
        return code;
    }

    @Test
    public void anotherAppsExpressionPackIsUnpackedAndInstalled() throws Exception {
        File zip = tmp.newFile("pack.zip");
        // Two entries of a few bytes each; the asserted item count of 2 matches them.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("smile.png"));
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.closeEntry();
        out.putNextEntry(new ZipEntry("wave.gif"));
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        out.closeEntry();
        out.close();

        // Storage is marked mounted before loadTab; the refusal test below never sets it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // pack7 is the key later passed to getExpItems; 0 is the code reported on success.
        bind().loadTab(new ThirdTabBean("pack7", zip.getPath()), listener);
        assertEquals(0, result());
        assertEquals(2, ExpPackManager.getInstance().getExpItems("pack7").size());
    }

    @Test
    public void incompleteRequestsAndMissingFilesAreRefusedWithTheirCodes() throws Exception {
        ThirdExpressionInterface service = bind();
        // A path that does not exist is answered with 7.
        service.loadTab(new ThirdTabBean("pack7", tmp.getRoot() + "/none.zip"), listener);
        assertEquals(7, result());
        // A null expression and an empty id are each answered with 99; every code is read before
        // the next call, so codes are matched to calls in order.
        service.loadExpression(null, listener);
        assertEquals(99, result());
        service.loadExpressionById("", listener);
        assertEquals(99, result());
    }

    /**
     * A pack asked for by id is fetched from the server with its pictures and installed; an id the
     * server doesn't know is answered with 99.
     */
    @Test
    public void packByIdIsFetchedFromTheServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ThirdExpressionInterface service = bind();
        service.loadExpressionById("90102", listener);
        assertEquals(0, answer());
        assertEquals(2, ExpPackManager.getInstance().getExpItems("90102").size());
        service.loadExpressionById("42", listener);
        assertEquals(99, answer());
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 seconds, idling the main looper while no code is
     * queued, then takes the code under result()'s own ten-second limit.
     */
    private int answer() throws InterruptedException {
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result();
    }
}
