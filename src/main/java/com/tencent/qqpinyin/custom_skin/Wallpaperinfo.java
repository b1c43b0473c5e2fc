package com.tencent.qqpinyin.custom_skin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallpaper list the entry screen shows, as rows: each category (in the order of its index)
 * is a title row (type 0) followed by rows of up to two pictures (type 1). The list is filled on
 * the loading thread and read by the adapter, so every method takes the lock.
 */
class Wallpaperinfo {

    private static final class Group {
        final String name;
        final int index;
        final List<String[]> pictures = new ArrayList<String[]>();

        Group(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }

    private int status;
    private String msg;
    private long timestamp;
    private final List<Group> groups = new ArrayList<Group>();
    private final Map<String, String> providers = new HashMap<String, String>();

    synchronized void clear() {
        groups.clear();
        providers.clear();
    }

    synchronized void setStatus(int status) {
        this.status = status;
    }

    synchronized void setMsg(String msg) {
        this.msg = msg;
    }

    synchronized void setTimestap(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Adds a category in the order of its index and returns its position among the categories. */
    synchronized int addNewType(String name, Integer index) {
        int position = 0;
        while (position < groups.size() && groups.get(position).index <= index) {
            position++;
        }
        groups.add(position, new Group(name, index));
        return position;
    }

    /** type 0 is the category's title (named by typeName), type 1 one of its pictures. */
    synchronized void addInfo(int groupPosition, int type, String id, String url, String provider, String typeName) {
        if (type == 1) {
            groups.get(groupPosition).pictures.add(new String[] { id, url });
            providers.put(id, provider);
        }
    }

    synchronized String getProviderById(String id) {
        return providers.get(id);
    }

    synchronized int getCount() {
        int count = 0;
        for (Group group : groups) {
            count += 1 + (group.pictures.size() + 1) / 2;
        }
        return count;
    }

    synchronized int getType(int position) {
        return locate(position)[1] < 0 ? 0 : 1;
    }

    synchronized String getTypeName(int position) {
        return groups.get(locate(position)[0]).name;
    }

    /** The urls of the row's two pictures; the second is null when the row holds one. */
    synchronized String[] getUrl(int position) {
        return rowValues(position, 1);
    }

    synchronized String[] getId(int position) {
        return rowValues(position, 0);
    }

    private String[] rowValues(int position, int field) {
        int[] at = locate(position);
        List<String[]> pictures = groups.get(at[0]).pictures;
        int first = at[1] * 2;
        String[] values = new String[2];
        values[0] = pictures.get(first)[field];
        if (first + 1 < pictures.size()) {
            values[1] = pictures.get(first + 1)[field];
        }
        return values;
    }

    /** The category of a row and its picture row within it; -1 for the title row. */
    private int[] locate(int position) {
        for (int g = 0; g < groups.size(); g++) {
            int rows = 1 + (groups.get(g).pictures.size() + 1) / 2;
            if (position < rows) {
                return new int[] { g, position - 1 };
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("row " + position);
    }
}
