/*
 * Keeps two small data sets for the voice features, a list of failed aids and a PageListData list
 * of voice items, each as a JSON text file in the app's private files directory. Each set is read
 * from its file only on first access and then held in a field. Every change edits that in-memory
 * copy first, then re-serialises the whole set and hands the file write to TaskExecutor. Readers
 * therefore see a change at once, even if the file has not been written yet.
 */
package com.tencent.qqpinyin.voice.provider;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.voice.data.PageListData;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音色文件存储实现
 */
public class FileVoiceStore implements VoiceStore {

    /**
     * Cache of the failed aids; null means it has not been loaded yet, and getFailAidList fills it
     * from "voice_fail_aid" on first use.
     */
    private ArrayList<String> failAids = null;

    /**
     * Cache of the voice list; null means getVoiceData will read "voice_all_data" again on its
     * next call.
     */
    private PageListData voiceData = null;

    private Context context;

    public FileVoiceStore(Context context){
        this.context = context;
    }

    @Override
    public boolean addFailAid(String aid) {
        // Works on the cached list itself, so getFailAids sees the new aid before the file is
        // written; nothing checks for duplicates, so adding the same aid twice stores it twice.
        ArrayList<String> ids = getFailAidList();
        ids.add(aid);

        String json = JsonUtils.toJson(ids);
        saveAsync("voice_fail_aid", json);
        return true;
    }

    @Override
    public boolean removeFailAid(String aid) {
        ArrayList<String> ids = getFailAidList();
        // ArrayList.remove(Object) drops only the first equal entry; if the aid is absent the list
        // is unchanged, but the file is still rewritten.
        ids.remove(aid);

        String json = JsonUtils.toJson(ids);
        saveAsync("voice_fail_aid",json);

        return true;
    }

    @Override
    public boolean clearFailAids() {
        ArrayList<String> ids = getFailAidList();
        ids.clear();

        String json = JsonUtils.toJson(ids);
        saveAsync("voice_fail_aid",json);

        return true;
    }

    @Override
    public ArrayList<String> getFailAids() {
        // Hands back the cached ArrayList field itself, so edits the caller makes to it change the
        // store's cache.
        return getFailAidList();
    }


    @Override
    public boolean saveVoice(VoiceCollectionItem voice) {
        PageListData data = getVoiceData();
        List<VoiceCollectionItem> dataList = data.getPageList();

        boolean update = false;
        // Items match on fileId, and voice.getFileId() must be non-null. A match only gets the new
        // createTime and keeps its other fields; without a match the item is appended at the end.
        for (VoiceCollectionItem item : dataList) {
            if (voice.getFileId().equals(item.getFileId())) {
                item.setCreateTime(voice.getCreateTime());
                update = true;
                break;
            }
        }
        if (!update) {
            dataList.add(voice);
        }

        //file
        String vjson = JsonUtils.toJson(data);
        // The whole PageListData is serialised again, not just the changed item.
        saveAsync("voice_all_data", vjson);
        return true;
    }

    @Override
    public boolean setVoiceAllJson(String json) {
        // The parsed copy replaces the cache, but the file gets the caller's JSON text as given,
        // not a re-serialised form.
        voiceData = PageListData.fromJson(json);

        // Replacing the full list also empties the failed-aid list and its file.
        clearFailAids();

        saveAsync("voice_all_data", json);
        return true;
    }

    @Override
    public String getVoiceAllJson(){
        // Reading can trigger the lazy load from disk before serialising.
        return JsonUtils.toJson(getVoiceData());
    }

    @Override
    public boolean removeVoice(String fileId) {
        PageListData data = getVoiceData();
        List<VoiceCollectionItem> dataList = data.getPageList();

        VoiceCollectionItem item = null;
        for (VoiceCollectionItem vi : dataList) {
            // Every stored item must have a non-null fileId, because equals is called on it.
            if (vi.getFileId().equals(fileId)) {
                item = vi;
                break;
            }
        }

        // An unknown fileId leaves the list unchanged, but the file is still rewritten.
        if (item != null) {
            dataList.remove(item);
        }

        String vjson = JsonUtils.toJson(data);
        saveAsync("voice_all_data", vjson);
        return true;
    }

    @Override
    public boolean clearVoices() {
        voiceData = null;
        clearFailAids();

        saveAsync("voice_all_data", null);
        return true;
    }

    private File getFilesDir(){
        return context.getFilesDir();
    }

    private String readFile(String fileName) {
        File path = getFilesDir();
        String key = FileUtils.readFileToString(new File(path.getAbsolutePath() + File.separator + fileName));
        return key;
    }

    private void saveAsync(final String key, final String value){
        // The caller returns before the write runs, and the boolean from writeFile never reaches
        // it.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                writeFile(key, value);
            }
        });
    }

    private boolean writeFile(String fileName, String value) {
        // A null value becomes an empty file, which the loaders below read as "nothing stored".
        if (value == null) value = "";
        // String.getBytes() with no argument uses the platform default charset.
        byte[] data = value.getBytes();
        File path = getFilesDir();
        int ret = FileUtils.writeBytesToFile(new File(path.getAbsolutePath() + File.separator + fileName).getAbsolutePath(), data);
        // FileUtils.writeBytesToFile reports success as 1; any other value maps to false.
        if (ret == 1) {
            return true;
        } else {
            return false;
        }
    }

    private ArrayList<String> getFailAidList() {
        if (failAids == null) {
            String json = readFile("voice_fail_aid");
            // TextUtils.isEmpty covers both a null result and an empty file, so either one gives
            // an empty list.
            if (TextUtils.isEmpty(json)) {
                failAids = new ArrayList<String>();
            } else {
                failAids = JsonUtils.fromJsonStringList(json);
            }
        }
        return failAids;
    }

    private PageListData getVoiceData() {
        if (voiceData == null) {
            String vjson = readFile("voice_all_data");
            if (TextUtils.isEmpty(vjson)) {
                // The empty PageListData gets a real list, so saveVoice and removeVoice can
                // iterate over it and add to it without a null check.
                voiceData = new PageListData();
                voiceData.setPageList(new ArrayList<VoiceCollectionItem>());
            } else {
                voiceData = PageListData.fromJson(vjson);
            }
        }
        return voiceData;
    }
}
