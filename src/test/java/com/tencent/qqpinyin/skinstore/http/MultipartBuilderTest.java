/*
 * Writes two 1024-byte files to a temporary folder and builds a multipart body from an empty JSON
 * string and two FileEntity records. It keeps only the last progress callback and checks that it
 * equals the total.
 */
package com.tencent.qqpinyin.skinstore.http;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipartBuilderTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void progressOfTwoFilesEndsAtTheTotal() throws Exception {
        ArrayList<FileEntity> files = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = folder.newFile("pic" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The bytes are all zero; only their count matters to the progress figures.
                out.write(new byte[1024]);
            }
            FileEntity entity = new FileEntity();
            entity.filePath = file.getPath();
            entity.fileName = file.getName();
            entity.mimeType = "image/png";
            files.add(entity);
        }
        // A two-slot array lets the anonymous listener store current and total, which it could not
        // do with plain local ints.
        final int[] last = new int[2];
        MultipartBuilder.buildMultipartBytes("{}", files, new ProgressListener() {
            @Override
            public void onProgressUpdate(int current, int total) {
                last[0] = current;
                last[1] = total;
            }
        });
        // 2048 is 2 files of 1024 bytes, so progress counts file bytes only, not the JSON part or
        // the headers, and its last report reaches the total.
        assertEquals(2048, last[0]);
        assertEquals(2048, last[1]);
    }
}
