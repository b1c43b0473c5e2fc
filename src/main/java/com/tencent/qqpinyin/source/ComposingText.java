/*
 * Mirrors the input engine's composing (pre-edit) and committed text in StringBuilders, pulling
 * every value through a ComposingCallback. updateComposing refreshes both buffers, keeps the prior
 * composing text for comparison, and returns a state code. Most getters fall back to 0 or false
 * when no callback is set.
 */
package com.tencent.qqpinyin.source;

import java.util.ArrayList;

/**
 * 预编辑文本管理
 *
 */
public class ComposingText {

    public interface ComposingCallback {
        int getComposingLength();

        int getCommittedLength();

        int getCursor();

        void setCursor(int selectStart);

        int getSelectedLength();

        int getOffset();

        boolean isComposingFull();

        void updateText(StringBuilder inputBuilder, StringBuilder cand);

        int getComposingCorrectMarkTypeAndPos(ArrayList<Integer> correctPositionList, ArrayList<Integer> correctMarkTypeList);
    }

    /**
     * getCursorPosition, getOffset and toString call this without a null check, so setCallback
     * must come first.
     */
    private ComposingCallback callback;

    // 当前预编辑的内容，与previousComposing作比较，有变化说明预编辑发生变化
    public StringBuilder composing = new StringBuilder();

    // 当前提交的内容
    public StringBuilder committed = new StringBuilder();

    // 之前的预编辑的内容
    public StringBuilder previousComposing = new StringBuilder();

    /**
     * Value returned by getComposingCorrectMarkTypeAndPos on the last update. markPositions and
     * markTypes are refilled in parallel by the same call.
     */
    public int correctMarkType;

    public ArrayList<Integer> markPositions = new ArrayList<>();
    public ArrayList<Integer> markTypes = new ArrayList<>();

    /**
     * Cached from the callback only inside updateComposing, so getCommittedLength returns the
     * value from the last update, not a live one.
     */
    private int committedLength;

    public boolean isComposingFull() {
        if (callback == null) {
            return false;
        }
        return callback.isComposingFull();
    }

    public CharSequence getComposing() {
        return composing;
    }

    public CharSequence getPreviousComposing() {
        return previousComposing;
    }

    public CharSequence getCommitted() {
        return committed;
    }

    public int getCommittedLength() {
        return committedLength;
    }

    /**
     * Clamps the callback's cursor into the range 0 to composing length. With length 5, cursor 7
     * becomes 5 and cursor -1 becomes 0.
     */
    public int getCursorPosition() {
        int cursor = callback.getCursor();
        int composingLengh = callback.getComposingLength();
        if (cursor < 0) {
            cursor = 0;
        } else if (cursor > composingLengh) {
            cursor = composingLengh;
        }
        return cursor;
    }

    public int getOffset() {
        return callback.getOffset();
    }

    public boolean isEmpty() {
        return composing.length() == 0;
    }

    public void setCallback(ComposingCallback callback) {
        this.callback = callback;
    }

    public void setCursor(int selectStart) {
        if (callback != null) {
            callback.setCursor(selectStart);
        }
    }


    /**
     * Clears the buffers and the cached length but keeps the callback and the mark lists.
     */
    public void reset() {
        committedLength = 0;
        composing.setLength(0);
        committed.setLength(0);
        previousComposing.setLength(0);
    }

    public int getSelectedLength() {
        if (callback != null) {
            return callback.getSelectedLength();
        }
        return 0;
    }

    public int getComposingLength() {
        if (callback != null) {
            return callback.getComposingLength();
        }

        return 0;
    }

    /**
     * Returns 2 when composing starts, 3 while it stays non-empty, 1 when it ends, and 0 otherwise
     * or without a callback. Code 3 is returned even when the text is unchanged, for example "ni"
     * to "ni".
     */
    public int updateComposing() {
        int stateCode = 0;
        if (callback != null) {
            committedLength = callback.getCommittedLength();

            // The copy and the old length are taken before updateText writes the new text, which
            // is what lets the code tell start, change and end apart.
            previousComposing.setLength(0);
            previousComposing.append(composing);

            int lastComposingLength = composing.length();
            callback.updateText(composing, committed);

            markPositions.clear();
            markTypes.clear();
            correctMarkType = callback.getComposingCorrectMarkTypeAndPos(markPositions, markTypes);

            if (composing.length() > 0) {
                if (lastComposingLength > 0) {
                    // 预编辑有内容，之前的预编辑也有内容，认为预编辑内容发生变化
                    stateCode = 3;
                } else {
                    // 预编辑有内容，之前预编辑无内容，认为预编辑开始
                    stateCode = 2;
                }
            } else {
                if (lastComposingLength > 0) {
                    // 预编辑无内容，之前预编辑有内容，认为预编辑结束
                    stateCode = 1;
                }
            }

        }
        return stateCode;
    }

    @Override
    public String toString() {
        return " ComposingText=" + getComposing()
                + " CommittedText=" + getCommitted()
                + " CommittedLength=" + getCommittedLength()
                + " Cursor=" + getCursorPosition()
                + " Offset=" + getOffset()
                + " isComposingFull=" + isComposingFull()
                + " SelectedLength=" + getSelectedLength()
                + " ComposingLength=" + getComposingLength();
    }
}
