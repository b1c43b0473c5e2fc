/*
 * Loads the toolboard item list from the bundled asset skin_configer/board_config.ini on a
 * TaskExecutor task, then announces it by posting a ToolsDataChangeEvent on the default EventBus.
 * Each INI section that has a "text" option becomes a ToolboardItemBean with a ToolboardIconBean
 * attached, and the list is sorted by item order. getBoardItems returns null until that task has
 * finished, so callers check isLoaded or wait for the event.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.Context;

import com.tencent.qqpinyin.event.ToolsDataChangeEvent;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.bean.ToolboardIconBean;
import com.tencent.qqpinyin.toolboard.bean.ToolboardItemBean;
import com.tencent.qqpinyin.util.IniEditor;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoardConfigLoader {
    /**
     * Only the context passed to the first getInstance call is kept; contexts passed to later
     * calls are ignored.
     */
    private Context context;
    private static BoardConfigLoader instance;
    private List<ToolboardItemBean> boardItems;
    private boolean loaded = false;

    private BoardConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * Each call submits a fresh read, so repeated calls reparse the asset, replace boardItems and
     * post the event again.
     */
    public void load() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // boardItems is stored first, then the flag is set and the event posted, so
                    // the event follows a finished parse.
                    boardItems = readConfig("skin_configer/board_config.ini");
                    loaded = true;
                    EventBus.getDefault().post(new ToolsDataChangeEvent());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public static BoardConfigLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (BoardConfigLoader.class) {
                if (instance == null) {
                    instance = new BoardConfigLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Parses the asset as UTF-8 through IniEditor, then sorts ascending by order. Collections.sort
     * is stable, so items with equal order keep their section order.
     */
    private synchronized List<ToolboardItemBean> readConfig(String assetPath) throws IOException {
        InputStream is = context.getAssets().open(assetPath);
        IniEditor iniEditor = new IniEditor(false);
        iniEditor.load(is, "UTF-8");
        List<ToolboardItemBean> itemBeans = parseItems(iniEditor);
        Collections.sort(itemBeans);
        return itemBeans;
    }

    public List<ToolboardItemBean> getBoardItems() {
        return boardItems;
    }

    private List<ToolboardItemBean> parseItems(IniEditor iniEditor) {
        List<ToolboardItemBean> itemBeans = new ArrayList<ToolboardItemBean>();
        for (String section : iniEditor.sectionNames()) {
            // Sections without a "text" option are skipped, so only those that have one become
            // items.
            boolean isDirectArea = iniEditor.hasOption(section, "text");
            if (!isDirectArea) continue;
            ToolboardItemBean toolboardItemBean = parseItem(iniEditor, section);
            ToolboardIconBean toolboardIconBean = parseIcon(iniEditor, section);
            toolboardItemBean.setIconInfo(toolboardIconBean);
            itemBeans.add(toolboardItemBean);
        }

        return itemBeans;
    }

    private ToolboardItemBean parseItem(IniEditor iniEditor, String section) {
        ToolboardItemBean toolboardItemBean = new ToolboardItemBean();
        toolboardItemBean.readFromIni(iniEditor, section);
        return toolboardItemBean;
    }

    private ToolboardIconBean parseIcon(IniEditor iniEditor, String section) {
        ToolboardIconBean toolboardIconBean = new ToolboardIconBean();
        toolboardIconBean.readFromIni(iniEditor, section);
        return toolboardIconBean;
    }


}
