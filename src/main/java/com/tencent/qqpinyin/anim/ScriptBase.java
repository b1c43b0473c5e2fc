package com.tencent.qqpinyin.anim;

import java.io.IOException;

/**
 * An animation script read from a file.
 */
public abstract class ScriptBase {

    public abstract void load(String path) throws IOException;
}
