package com.tencent.qqpinyin.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * The expression helper that the user switches on in the system accessibility settings, for
 * one-tap sending of stickers to WeChat. The keyboard hands WeChat the image; WeChat then asks in
 * a dialog whether to send it, and this service presses that dialog's send button. It reacts only
 * to dialog windows of com.tencent.mm (its configuration, res/xml/emotion_helper_service.xml,
 * limits it to that package), so the send button of a chat screen is never pressed.
 */
public class EmotionHelperService extends AccessibilityService {

    static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String[] SEND_LABELS = {"发送", "Send"};

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || !WEIXIN_PACKAGE.equals(String.valueOf(event.getPackageName()))
                || event.getClassName() == null || !event.getClassName().toString().contains("Dialog")) {
            return;
        }
        AccessibilityNodeInfo root = event.getSource();
        if (root == null) {
            root = getRootInActiveWindow();
        }
        if (root != null) {
            clickSend(root);
        }
    }

    /**
     * Clicks the first clickable node labelled exactly with a send label. True when one was
     * clicked.
     */
    static boolean clickSend(AccessibilityNodeInfo root) {
        for (String label : SEND_LABELS) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(label);
            if (nodes == null) {
                continue;
            }
            for (AccessibilityNodeInfo node : nodes) {
                if (node.isClickable() && node.isEnabled() && node.getText() != null
                        && label.contentEquals(node.getText())) {
                    return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }
}
