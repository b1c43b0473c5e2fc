/*
 * Holds the game-phrase candidate panel for a skin host. The constructor loads the phrase
 * database's root nodes. getView builds a GameBoardView over those nodes on its first call and
 * caches the board's parent as the panel. hide and isVisible act on that board, so before getView
 * has run, hide does nothing and isVisible returns false. postRefreshEvent posts a FlagHolder on
 * the default EventBus.
 */
package com.tencent.qqpinyin.skin.platform;

import android.content.Context;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.GameBoardView;
import com.tencent.qqpinyin.data.GamePhraseDatabase;
import com.tencent.qqpinyin.data.TreeNode;
import com.tencent.qqpinyin.event.FlagHolder;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.util.List;

public final class CandidatePanelHolder {
    private SkinHost skinHost;
    private Context appContext = QQPYInputMethodApplication.getAppContext();
    private View view;
    private GameBoardView candidateView;
    private List<TreeNode> candidateList;

    public CandidatePanelHolder(SkinHost skinHost) {
        this.skinHost = skinHost;
        this.loadCandidates();
    }

    private synchronized void loadCandidates() {
        candidateList = GamePhraseDatabase.getInstance(appContext).getRootNodes();
    }

    public final View getView() {
        if (view == null) {
            candidateView = (GameBoardView) GameBoardView.createView(this.appContext, candidateList, skinHost);
            // The panel is the board's parent view; if the board has no parent, view stays null
            // and the next call creates a new board.
            view = (View) candidateView.getParent();
        }

        return view;
    }

    public final void hide() {
        if (candidateView != null) {
            candidateView.setAnimated(false);
        }
    }

    public final boolean isVisible() {
        return candidateView != null && candidateView.isAttached();
    }

    public static void postRefreshEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder());
    }
}
