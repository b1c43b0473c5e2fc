package com.tencent.qqpinyin.server;

import java.util.ArrayList;

/**
 * The candidate items of one IMCand, in the engine's order.
 */
public class IMItemList extends ArrayList<IMCandItem> {
    private static final long serialVersionUID = 1L;

    public void Clear() {
        clear();
    }
}
