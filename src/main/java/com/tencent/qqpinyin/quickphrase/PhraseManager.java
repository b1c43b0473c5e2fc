package com.tencent.qqpinyin.quickphrase;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.app.api.quickphrase.QuickPhraseConfig;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseDao;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the user's DIY phrase tree (sets, their themes and the themes' phrases) for the DIY
 * editors. The tree is read from the DIY table of QuickPhraseProvider, where each row points at
 * its parent through parent_id ("-1" for the top), and written back set by set.
 */
public class PhraseManager {

    private static final String AUTHORITY = "com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider";
    private static volatile PhraseManager instance;

    private final Context context;
    private PhraseData rootData;
    private PhraseData editingData;

    private PhraseManager(Context context) {
        this.context = context;
    }

    public static PhraseManager getInstance() {
        if (instance == null) {
            synchronized (PhraseManager.class) {
                if (instance == null) {
                    instance = new PhraseManager(QQPYInputMethodApplication.getApplictionContext());
                }
            }
        }
        return instance;
    }

    /**
     * The stored tree, loaded on first use. Editors that change it save it with saveData.
     */
    public synchronized PhraseData getRootData() {
        if (rootData == null) {
            rootData = new PhraseData("0", "diy", 1L, 0, 0);
            loadChildren(rootData, "-1", 0);
        }
        return rootData;
    }

    /** The copy an editor is working on, kept until the next refresh. */
    public synchronized void setEditingData(PhraseData data) {
        editingData = data;
    }

    /** Makes the set with this id the one the quick phrase board opens on. */
    public void select(String id) {
        QuickPhraseConfig.getInstance(context).setCurrentPhraseKey(String.format("0-%s-0", id));
    }

    /**
     * Removes the deleted sets and rewrites every new or changed set of root with all it holds.
     * Rows get fresh ids on insert; the tree's ids are updated to them.
     */
    public synchronized void saveData(PhraseData root, ArrayList<PhraseData> deleted) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (deleted != null) {
            for (PhraseData data : deleted) {
                if (!data.isNew()) {
                    addDeleteOps(data, ops);
                }
            }
        }
        List<PhraseData> sets = root.getChildren();
        for (int i = 0; i < sets.size(); i++) {
            PhraseData set = sets.get(i);
            if (set.isChanged() || set.isNew()) {
                if (!set.isNew()) {
                    addDeleteOps(set, ops);
                }
                addInsertOps(set, "-1", i, ops);
            }
        }
        try {
            context.getContentResolver().applyBatch(AUTHORITY, ops);
            QuickPhraseDao.markPhrasesUpdated(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the cached trees, so the next getRootData reads what was stored, and has the quick
     * phrase board reload.
     */
    public void refresh() {
        synchronized (this) {
            rootData = null;
            editingData = null;
        }
        QuickPhraseManager.getInstance().reload();
    }

    private void loadChildren(PhraseData parent, String parentId, int depth) {
        if (depth > 2) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(QuickPhraseProvider.buildUri("DIY"), null,
                    "parent_id = ? ", new String[]{parentId}, "sort asc");
            if (cursor == null) {
                return;
            }
            int[] indexes = QuickPhraseDao.getColumnIndexes(cursor);
            while (cursor.moveToNext()) {
                PhraseData data = QuickPhraseDao.readPhraseData(cursor, indexes);
                parent.addChild(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (PhraseData child : parent.getChildren()) {
            loadChildren(child, child.getId(), depth + 1);
        }
    }

    private static void addDeleteOps(PhraseData data, List<ContentProviderOperation> ops) {
        for (PhraseData child : data.getChildren()) {
            addDeleteOps(child, ops);
        }
        ops.add(ContentProviderOperation.newDelete(QuickPhraseProvider.buildUri("DIY"))
                .withSelection("id = ?", new String[]{data.getId()}).build());
    }

    private static void addInsertOps(PhraseData data, String parentId, int index, List<ContentProviderOperation> ops) {
        data.setSort(index);
        // buildDiyInsert gives data its new id, which the children then take as parent_id.
        ops.add(QuickPhraseDao.buildDiyInsert(data, parentId, index));
        List<PhraseData> children = data.getChildren();
        for (int i = 0; i < children.size(); i++) {
            addInsertOps(children.get(i), data.getId(), i, ops);
        }
    }
}
