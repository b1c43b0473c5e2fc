/*
 * Turns INI content into a flat Map keyed by section#option, with IniEditor's option strings as
 * values. The three parse overloads differ only in how the content reaches IniEditor (a stream, a
 * file read fully into memory and decoded as utf-8, or raw bytes); the flattening loop is the same
 * in each.
 */
package com.tencent.qqpinyin.skin.transform;

import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IniFileParser {
    
    @SuppressWarnings("unused")
    private static final String TAG = "IniFileParser";
    
    /**
     * Reads the file with one read call into an array sized from File.length. Returns null when
     * the file cannot be opened or read, and closes the stream in every case. An empty file yields
     * an empty array, because reading into a zero-length array returns 0.
     */
    private byte[] loadFileData(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int len = fis.read(data);
            if (len != -1) {
                return data;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    /**
     * Each option of each section becomes one entry: option size in section window becomes key
     * window#size.
     */
    public Map parse(InputStream is) throws IOException{
        IniEditor ie = new IniEditor(false);
        Map dataMap = new HashMap();
        ie.load(is);
        List sectionNames = ie.sectionNames();
        for (int i = 0; i < sectionNames.size(); i++) {
            List optionNames = ie.optionNames((String) sectionNames.get(i));
            for (int j = 0; j < optionNames.size(); j++) {
                String sectionName = (String) sectionNames.get(i);
                String optName = (String) optionNames.get(j);
                dataMap.put(sectionName + "#" + optName, ie.get(sectionName, optName));
            }
        }
        return dataMap;
    }

    /**
     * A file that loadFileData cannot read is reported as an IOException naming the path, instead
     * of producing a map.
     */
    public Map parse(String inipath) throws IOException {
        byte[] data = loadFileData(inipath);
        if (data == null) {
            throw new IOException("Cannot read ini file: " + inipath);
        }
        IniEditor ie = new IniEditor(false);
        Map dataMap = new HashMap();
        // Only this overload passes an explicit utf-8 charset to IniEditor.
        ie.load(data,"utf-8");
        List sectionNames = ie.sectionNames();
        for (int i = 0; i < sectionNames.size(); i++) {
            List optionNames = ie.optionNames((String) sectionNames.get(i));
            for (int j = 0; j < optionNames.size(); j++) {
                String sectionName = (String) sectionNames.get(i);
                String optName = (String) optionNames.get(j);
                dataMap.put(sectionName + "#" + optName, ie.get(sectionName, optName));
            }
        }
        return dataMap;
    }

    /**
     * Same flattening as the other overloads, with the bytes passed to IniEditor's load without a
     * charset.
     */
    public Map parse(byte[] data) throws IOException {
        IniEditor ie = new IniEditor(false);
        Map dataMap = new HashMap();
        ie.load(data);
        List sectionNames = ie.sectionNames();
        for (int i = 0; i < sectionNames.size(); i++) {
            List optionNames = ie.optionNames((String) sectionNames.get(i));
            for (int j = 0; j < optionNames.size(); j++) {
                String sectionName = (String) sectionNames.get(i);
                String optName = (String) optionNames.get(j);
                dataMap.put(sectionName + "#" + optName, ie.get(sectionName, optName));
            }
        }
        return dataMap;
    }
}
