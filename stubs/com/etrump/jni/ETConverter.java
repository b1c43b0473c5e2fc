// Stand-in for the font vendor's native converter from its FTF font format to TrueType. The
// native library and the FTF format are not available: a font that is already TrueType or
// OpenType is written out as it is; any other file is not converted, the call reports failure
// and writes nothing.
package com.etrump.jni;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class ETConverter {
    /** The result of a conversion that was done. */
    public static final int RESULT_OK = 0;
    /** The result of a conversion that could not be done. */
    public static final int RESULT_FAILED = -1;

    private static final ETConverter INSTANCE = new ETConverter();

    public static ETConverter getInstance() {
        return INSTANCE;
    }

    /** param is a further setting the caller leaves null; size is the font size to render. */
    public int native_ftf2ttf(String ftfPath, String ttfPath, String param, int size) {
        try (RandomAccessFile in = new RandomAccessFile(ftfPath, "r")) {
            int tag = in.length() < 4 ? 0 : in.readInt();
            // sfnt versions: 0x00010000 and "true" (TrueType), "OTTO" (OpenType)
            if (tag != 0x00010000 && tag != 0x74727565 && tag != 0x4F54544F) {
                return RESULT_FAILED;
            }
            Files.copy(Paths.get(ftfPath), Paths.get(ttfPath), StandardCopyOption.REPLACE_EXISTING);
            return RESULT_OK;
        } catch (IOException e) {
            return RESULT_FAILED;
        }
    }
}
