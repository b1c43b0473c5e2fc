/*
 * Loads a UTF-8 INI animation script and exposes its step list and play mode; load must be called
 * first, since getSteps returns null until then.
 */
package com.tencent.qqpinyin.anim.property;

import com.tencent.qqpinyin.anim.ScriptBase;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimScript extends ScriptBase {

    private IniEditor editor;

    public static final int MODE_SEQUENTIAL = 0;

    private static final int MODE_TOGETHER = 1;

    /**
     * Defaults to playing all steps together.
     */
    private int mode = MODE_TOGETHER;

    private AnimConfig config;

    private List<AnimStep> steps;

    /**
     * Each call creates a fresh editor and config and replaces any earlier steps; step parsing
     * depends on the config's format version.
     */
    public void load(String path) throws IOException {
        editor = new IniEditor();
        editor.load(path, "UTF-8");

        config = new AnimConfig(editor);
        steps = parseSteps();
    }

    private List<AnimStep> parseSteps() {
        List<AnimStep> steps = new ArrayList<>();
        switch (config.getFormatVersion()) {

        }
        return steps;
    }


    public List<AnimStep> getSteps() {
        return steps;
    }

    public int getMode() {
        return mode;
    }

}
