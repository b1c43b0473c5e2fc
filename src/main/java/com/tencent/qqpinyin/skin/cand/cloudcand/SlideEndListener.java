/*
 * Fills the expanded expression row once the swipe animation ends, replacing the adapter's items
 * with the history match, then the recent match, then every pinned picture.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.tencent.qqpinyin.thirdexp.ExpItem;

import java.util.ArrayList;
import java.util.List;

final class SlideEndListener extends AnimatorListenerAdapter {
    final CandExpPanel panel;

    SlideEndListener(CandExpPanel pannel_) {
        super();
        this.panel = pannel_;
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        List<ExpItem> exps = new ArrayList<ExpItem>();
        boolean history = false;
        // A history entry of expType 1 for the current key goes first; pinned items whose URL
        // equals its originUrl are removed, so the same picture is not listed twice.
        for (ExpItem e : panel.historyExps) {
            if (panel.currentKey.equals(e.keyword) && e.expType == 1) {
                for (int i = 0; i < panel.pinnedExps.size(); i++) {
                    ExpItem e2 = panel.pinnedExps.get(i);
                    if (e2.expPicUrl.equals(e.originUrl)) {
                        panel.pinnedExps.remove(e2);
                    }
                }

                ExpItem e3 = new ExpItem();
                e3.keyword = e.keyword;
                e3.expPicUrl = e.expPicUrl;
                e3.expType = e.expType;
                e3.originUrl = e.originUrl;
                e3.localFlag = 1;
                exps.add(0, e3);
                history = true;
                break;
            }
        }
        // The first recent entry for the key follows the history entry, or leads when there is
        // none; for example, history H, recent R and pinned P1, P2 give H, R, P1, P2.
        for (ExpItem e : panel.recentExps) {
            if (panel.currentKey.equals(e.keyword)) {
                ExpItem e2 = new ExpItem();
                e2.keyword = e.keyword;
                e2.expPicUrl = e.expPicUrl;
                e2.expType = e.expType;
                e2.originUrl = e.originUrl;
                e2.localFlag = 1;
                if (history) {
                    exps.add(1, e2);
                } else {
                    exps.add(0, e2);
                }
                break;
            }
        }
        // Pinned items are appended in their own order after the local ones.
        int insertPos = exps.size();
        for (int i = 0; i < panel.pinnedExps.size(); i++) {
            exps.add(i + insertPos, panel.pinnedExps.get(i));
        }
        panel.adapter.replaceAll(exps);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
