/*
 * Receives control callbacks from the skin and acts on them through the components passed to
 * attach. attach must run first, because the handlers read components. handleCallback offers each
 * event to handleUnknown, which never claims one, and then to handleSelectionUpdate. It returns 0
 * in every case.
 */
package com.tencent.qqpinyin.skin.platform;

import com.tencent.qqpinyin.compose.ComposeProvider.CandidateItem;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.Styled;

public class MessageDispatcher implements ControlCallback {
    private SkinComponents components;
    private Styled listener;
    private ImeSkinController session;

    /**
     * Stores the three references and always returns true.
     */
    boolean attach(
            ImeSkinController session,
            SkinComponents components,
            Styled listener
    ) {
        this.session = session;
        this.components = components;
        this.listener = listener;

        return true;
    }

    @Override
    public int handleCallback(
            int eventType,
            Object param1,
            Object param2
    ) {
        if (handleUnknown(eventType, param1, param2)) {
            return 0;
        }

        if (handleSelectionUpdate(eventType, param1, param2)) {
            return 0;
        }

        return 0;
    }

    // 事件 3002：逐项显示候选或工具栏
    private boolean handleSelectionUpdate(
            int eventType,
            Object param1,
            Object param2
    ) {
        boolean handled = false;
        // param1 must be a CandidateItem array and param2 an Integer count no larger than its
        // length. Any other shape throws from the cast, the unboxing or the index.
        if (eventType == 3002) {
            CandidateItem[] items = (CandidateItem[])param1;
            int strLen = (Integer)param2;
            // Each selected item's control is added to the animator, and each unselected item
            // calls showToolbar, once per item. Selections true, false, false add one control and
            // show the toolbar twice.
            for (int i = 0; i < strLen; i++) {
                if (items[i].selected) {
                    components.getAnimator().addControl(items[i].control);
                }else {
                    components.getAnimator().showToolbar();
                }
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Claims no event, so control always moves on to handleSelectionUpdate.
     */
    private boolean handleUnknown(
            int eventType,
            Object param1,
            Object param2
    ) {
        boolean handled = false;

        return handled;
    }
}
