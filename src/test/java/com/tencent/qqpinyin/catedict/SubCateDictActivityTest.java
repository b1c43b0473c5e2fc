package com.tencent.qqpinyin.catedict;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubCateDictActivityTest {

    private static String name(String text) {
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void categoryOpensFromTheCatalogueKeptOnDisk() throws Exception {
        // No catalogue screen has parsed the catalogue in this process.
        Field instance = LexiconManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        DownloadedDictStore.getInstance(app).clearDicts();
        String xml = "<lexicon_type><l_type id=\"167\" name=\"" + name("Places") + "\">"
                + "<l_type id=\"1671\" name=\"" + name("Cities") + "\"><l_file id=\"9\" name=\"" + name("Beijing") + "\"/></l_type>"
                + "<l_type id=\"1672\" name=\"" + name("Rivers") + "\"><l_file id=\"10\" name=\"" + name("Yangtze") + "\"/></l_type>"
                + "</l_type></lexicon_type>";
        try (FileOutputStream out = new FileOutputStream(new File(app.getApplicationInfo().dataDir, "cate_catalog.xml"))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }

        SubCateDictActivity activity = Robolectric.buildActivity(SubCateDictActivity.class,
                new Intent(app, SubCateDictActivity.class).putExtra("dictCataNo", "167")).setup().get();
        assertEquals("Places", ((TextView) activity.findViewById(R.id.catetitle)).getText().toString());
        ViewGroup tabs = activity.findViewById(R.id.cate_header);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Rivers", ((TextView) tabs.getChildAt(1)).getText().toString());
    }
}
