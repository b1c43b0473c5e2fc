/*
 * Wraps the game input board. The constructor loads the phrase list once from GamePhraseRepository
 * with the application context. The board view is built from that list on the first getParentView
 * call. Until then setAnimation and close do nothing and isActive returns false. The size and
 * location getters read static values from GameBoardView whether or not the board was built.
 * Callers get the board's parent container, not the board itself.
 */
package com.tencent.qqpinyin.skin.platform;

import android.content.Context;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.GameBoardView;
import com.tencent.qqpinyin.data.GamePhraseRepository;
import com.tencent.qqpinyin.data.MenuNode;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.List;

public class GameInputPresenter {
    private Context context;
    private GameBoardView gameInput;
    private View parentView;
    private List<MenuNode> items;
    private SkinComponents components;

    public GameInputPresenter(SkinComponents components) {
        context = QQPYInputMethodApplication.getApplictionContext();
        this.components = components;
        loadItems();
    }

    /**
     * Runs only from the constructor, so items is set before any view is built.
     */
    private synchronized void loadItems() {
        items = GamePhraseRepository.getInstance(context).getPhrases();
    }

    public View getParentView() {
        if (parentView == null) {
            createView();
        }
        return parentView;
    }

    /**
     * The result of createView is cast to GameBoardView, and its parent container becomes the view
     * handed to callers.
     */
    private void createView() {
        gameInput = (GameBoardView) GameBoardView.createView(context, items, components);
        parentView = (View) gameInput.getParent();
    }

    public void setAnimation(boolean glow) {
        if (gameInput != null) {
            gameInput.setHasAnimation(glow);
        }
    }

    public boolean isActive() {
        boolean isX = false;
        if (gameInput != null) {
            isX = gameInput.getIsActive();
        }
        return isX;
    }

    public int getInputHeight() {
        return GameBoardView.getGameInputHeight();
    }

    public int getInputWidth() {
        return GameBoardView.getGameInputWidth();
    }

    public int getInputLocationX() {
        return GameBoardView.getGameInputLocationX();
    }

    public int getInputLocationY() {
        return GameBoardView.getGameInputLocationY();
    }

    public void close() {
        if (gameInput != null) {
            gameInput.hideHelperPopup();
        }
    }
}
