/*
 * Builds the input engine's cell dictionaries from .scel files and records which ones were
 * installed. buildCellBin turns a list of dictionary names into absolute path bytes under the scel
 * cell directory and hands them to IMProxy. It then reads the paths the engine accepted back from
 * the shared buffer, refills the caller's list with them and stores the joined names in
 * SettingsManager. buildExtCellBin passes the usable files it finds in the hot cell directory to
 * the engine and reads nothing back. DecodeUtils normalises each path's separators and encodes it
 * to bytes.
 */
package com.tencent.qqpinyin.server;

import android.content.Context;
import android.util.Log;

import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.settings.SettingsManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class CellDictUtil {

    private static final String TAG = "CellDictUtil";

    private static final boolean DEBUG = false;

    /**
     * Full paths in the hot cell directory must be shorter than this to be passed on; see
     * getFileArray(Context).
     */
    private static final int MAX_FILE_NAME_LENGTH = 198;

    /**
     * Type code for createFileNameFilter that selects names ending in .patch or .scel.
     */
    private static final int EXT_CELL_DICT = 0;

    /**
     * Matches the ';' that buildCellBin appends after each name when it stores the installed
     * setting.
     */
    public static final String CELL_INSTALLED_SPLITED = ";";
    public static final String EMPTY_CELL_INSTALLED = "";

    /**
     * pBuf is both output and scratch space: it is zeroed, filled by the engine, then parsed, and
     * on success cellDictNameArray is replaced in place by the accepted names. Returns the IMProxy
     * result; -1 leaves the installed setting unchanged.
     */
    public static int buildCellBin(Context cxt, ArrayList<String> cellDictNameArray, byte[] pBuf) {
        // Zeroing first makes any byte the engine does not write read as a zero length, which ends
        // the parse loop below.
        Arrays.fill(pBuf, (byte) 0);
        byte[][] dictFileArray = getFileArray(cellDictNameArray);
        // A null or empty name list yields no paths, so the engine's cell dictionaries are cleared
        // and the installed setting emptied instead of building.
        if (dictFileArray == null || dictFileArray.length == 0) {
            int result = IMProxy.GetInstance().clearCellDict();
            if (result != -1) {
                SettingsManager.getInstance().setCellInstalled(EMPTY_CELL_INSTALLED);
            }
            return result;
        }
        int result = IMProxy.GetInstance().buildCellDict(dictFileArray, cellDictNameArray.size(),
                pBuf, false);
        if (result != -1) {
            String file = new String(pBuf);
            ArrayList<String> temp = new ArrayList<String>();

            // The buffer holds length-prefixed file paths
            for (int iPos = 0; iPos < file.length();) {
                // Each entry is one length byte (unsigned, up to 255) and then that many path
                // bytes; a zero length ends the list.
                int iLen = pBuf[iPos++] & 0xff;
                // Example: bytes 3,'a','b','c',0 give one entry "abc", and the loop then stops at
                // the 0.
                if (iLen <= 0)
                    break;
                byte byTmp[] = new byte[iLen];

                for (int jj = 0; jj < iLen; ++jj) {
                    byTmp[jj] = 0;
                }

                for (int jj = 0; jj < iLen; ++jj) {
                    byTmp[jj] = (byte) pBuf[jj + iPos];
                }

                String tmp = new String(byTmp);
                // Moves past the path bytes so iPos lands on the next length byte.
                iPos += iLen;

                temp.add(tmp);
            }

            StringBuilder buffer = new StringBuilder();

            // The caller's list is emptied and refilled below, so after return it holds exactly
            // the names the engine reported back.
            cellDictNameArray.clear();

            Iterator<String> iterator = temp.iterator();


            while (iterator.hasNext()) {
                file = (String) iterator.next();
                // Each returned path is expected to start with the scel cell directory. Stripping
                // it leaves e.g. "abc.scel", which goes back into the list, and dropping the last
                // five characters gives "abc;" for the setting, so two accepted files abc.scel and
                // xy.scel store "abc;xy;".
                file = file.substring(ReportParamBuilder.getScelCellDir().length());
                buffer.append(file.substring(0, file.length() - 5)).append(";");
                cellDictNameArray.add(file);
            }

            SettingsManager.getInstance().setCellInstalled(buffer.toString());
        }
        return result;
    }

    /**
     * Returns -1 without calling the engine when the hot cell directory is missing or holds no
     * usable file; otherwise passes on buildExtCellDict's result.
     */
    public static int buildExtCellBin(Context cxt, byte[] pBuf) {
        byte[][] dictFileArray = getFileArray(cxt);

        // ** no ext cell dict
        if (dictFileArray == null || dictFileArray.length == 0) {
            return -1;
        }

        int ret = IMProxy.GetInstance().buildExtCellDict(dictFileArray, dictFileArray.length, pBuf);

        return ret;
    }

    /**
     * Collects absolute paths of hotcell_dict.scel, privilege_dict.scel and .patch files in the
     * hot cell directory, skipping any whose full path is 198 characters or longer. Returns null
     * when the directory is missing or nothing qualifies.
     */
    private static byte[][] getFileArray(Context cxt) {
        ArrayList<String> strings = new ArrayList<String>();

        String[] dictFileArray = null;

        File f = new File(ReportParamBuilder.getHotCellDir());

        dictFileArray = listFile(f, createFileNameFilter(EXT_CELL_DICT));

        if (dictFileArray == null) {
            return null;
        }

        LOGD("dictFileArray.length=" + dictFileArray.length);

        int iNormalIndex = -1;
        // Index in strings of the last .patch kept; each later patch overwrites it.
        int iPatchIndex = -1;
        for (int i = 0; i < dictFileArray.length; ++i) {
            String temp = ReportParamBuilder.getHotCellDir() + dictFileArray[i];
            if (temp.length() < MAX_FILE_NAME_LENGTH) {
                if (dictFileArray[i].endsWith("hotcell_dict.scel")
                        || dictFileArray[i].endsWith("privilege_dict.scel")) {
                    strings.add(temp);
                }

                if (dictFileArray[i].endsWith(".patch")) {
                    iPatchIndex = strings.size();
                    strings.add(temp);
                }
            } else {
                if (dictFileArray[i].endsWith("hotcell_dict.scel"))
                    iNormalIndex = strings.size() - 1;
            }
        }

        if (strings.size() == 0) {
            return null;
        }

        // The patch entry is dropped only when a too-long hotcell_dict.scel was seen (the only
        // branch that sets iNormalIndex) and a .patch was kept; only the last-seen patch is
        // removed.
        if (iNormalIndex > -1 && iPatchIndex > -1) {
            strings.remove(iPatchIndex);
        }

        byte[][] fileArray = new byte[strings.size()][];

        for (int i = 0; i < strings.size(); ++i) {
            // properPath returns null for a path that does not start with the separator, so an
            // entry here can be null.
            fileArray[i] = DecodeUtils.properPath(strings.get(i));
            LOGD("====fileArray[" + i + "] = " + new String(fileArray[i]).toString());
        }

        strings.clear();
        return fileArray;
    }

    /**
     * Only EXT_CELL_DICT has a filter; any other type returns null, which listFile treats as
     * listing every name.
     */
    private static FilenameFilter createFileNameFilter(int type) {

        switch (type) {
        case EXT_CELL_DICT:
            return new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {

                    if (filename != null
                            && (filename.endsWith(".patch") || filename.endsWith(".scel"))) {
                        return true;
                    }
                    return false;
                }
            };
        default:
            break;
        }
        return null;
    }

    /**
     * Returns null when the directory is absent. File.list also returns null when the path is not
     * a directory or cannot be read, so callers must check for null.
     */
    public static String[] listFile(File file, FilenameFilter filter) {
        if (file == null || !file.exists()) {
            return null;
        }

        String[] fileArray = null;
        if (filter == null) {
            fileArray = file.list();
        } else {
            fileArray = file.list(filter);
        }

        return fileArray;
    }

    /**
     * Maps each dictionary name to absolute path bytes under the scel cell directory, appending
     * ".scel" when it is missing: "abc" and "abc.scel" both become <scel dir>abc.scel. Returns
     * null for a null or empty list, which buildCellBin treats as a request to clear.
     */
    private static byte[][] getFileArray(ArrayList<String> strings) {
        if (strings == null || strings.size() == 0) {
            return null;
        }

        File f = new File(ReportParamBuilder.getUserDictDir());
        // Creates the user dictionary directory if absent; the result of mkdirs is not checked.
        if (!f.exists()) {
            f.mkdirs();
        }

        byte[][] dictName = new byte[strings.size()][];
        for (int i = 0; i < strings.size(); ++i) {
            if (strings.get(i).endsWith(".scel")) {
                dictName[i] = DecodeUtils.properPath(ReportParamBuilder.getScelCellDir()
                        + strings.get(i));
            } else {
                dictName[i] = DecodeUtils.properPath(ReportParamBuilder.getScelCellDir()
                        + strings.get(i) + ".scel");
            }
        }

        return dictName;

    }

    /**
     * With DEBUG false nothing is logged, though callers still build the message string.
     */
    private static void LOGD(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    /**
     * Turns path strings into byte arrays: separators are collapsed, properPath keeps only
     * absolute results, and getBytes encodes them.
     */
    public static class DecodeUtils {
        /**
         * The system separator character.
         */
        private static final char separatorChar = System.getProperty("file.separator", "/").charAt(
                0);

        /**
         * The default encoding format used when byte strings need to be created
         * from Java strings.
         */
        private static final String defaultEncoding;

        static {
            // file.encoding is kept only if getBytes accepts it; a missing or unsupported name
            // leaves defaultEncoding null, and getBytes then uses the platform default.
            String result = System.getProperty("file.encoding");
            try {
                if (null != result) {
                    "".getBytes(result);
                }
            } catch (Throwable ex) {
                result = null;
            }

            defaultEncoding = result;
        }

        /**
         * Collapses runs of separators and trims a trailing one: with '/' as separator,
         * "//data///x/" becomes "/data/x". Where the separator is '\', '/' is also converted to
         * it.
         */
        static private String fixSlashes(String origPath) {
            // Remove duplicate adjacent slashes.
            boolean lastWasSlash = false;
            int length = origPath.length();
            // Position where a second slash is kept (UNC paths)
            int uncIndex = separatorChar == '/' ? 0
                    : length > 2 && origPath.charAt(1) == ':' ? 2 : 1;
            char[] newPath = origPath.toCharArray();
            int newLength = 0;
            // Remove duplicate slashes.
            for (int i = 0; i < length; ++i) {
                char ch = newPath[i];
                if (separatorChar == '\\' && ch == '\\' || ch == '/') {
                    if (!lastWasSlash || i == uncIndex) {
                        newPath[newLength++] = separatorChar;
                        lastWasSlash = true;
                    }
                } else {
                    // Drop leading slashes before a drive letter.
                    if (ch == ':' && uncIndex > 0
                            && (newLength == 2 || newLength == 3 && newPath[1] == separatorChar)
                            && newPath[0] == separatorChar) {
                        newPath[0] = newPath[newLength - 1];
                        newLength = 1;
                        uncIndex = 2;
                    }
                    newPath[newLength++] = ch;
                    lastWasSlash = false;
                }
            }

            // Ignore the last slash.
            if (lastWasSlash && (newLength > uncIndex + 1
                    || newLength == 2 && newPath[0] != separatorChar))
                --newLength;

            return new String(newPath, 0, newLength);
        }

        /**
         * Returns the encoded, normalised path only when it starts with the separator; relative or
         * empty paths give null.
         */
        public static byte[] properPath(String path) {
            String ss = fixSlashes(path);
            if (ss.length() > 0 && ss.charAt(0) == separatorChar) {
                return getBytes(ss);
            }
            return null;
        }

        private static byte[] getBytes(String string) {

            if (null != defaultEncoding) {
                try {
                    return string.getBytes(defaultEncoding);
                } catch (UnsupportedEncodingException uee) {
                    LOGD("error in get Bytes for CH path, MSG = " + uee.getMessage());
                }
            }
            return string.getBytes();
        }
    }
}
