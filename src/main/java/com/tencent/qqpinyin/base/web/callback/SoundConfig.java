package com.tencent.qqpinyin.base.web.callback;

/**
 * The way back to the web page for a JS bridge call: the data objects a call hands on keep it and
 * answer with their JSON reply through it.
 */
public interface SoundConfig {

    void respond(String data);
}
