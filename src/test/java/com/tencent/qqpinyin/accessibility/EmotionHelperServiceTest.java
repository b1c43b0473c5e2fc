/*
 * Feeds EmotionHelperService window-state-changed events and checks which buttons it clicks in the
 * window each event describes. The Window subclass answers the service's text search from a fixed
 * list of nodes. Each node's shadow records the actions performed on it, so a test checks that
 * only the expected node received ACTION_CLICK.
 */
package com.tencent.qqpinyin.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmotionHelperServiceTest {

    /** A window root whose text search answers from the given nodes, as the system's search does. */
    static class Window extends AccessibilityNodeInfo {
        final List<AccessibilityNodeInfo> nodes;

        Window(AccessibilityNodeInfo... nodes) {
            this.nodes = Arrays.asList(nodes);
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (AccessibilityNodeInfo n : nodes) {
                // Matches by substring, as the platform search does, so a longer label such as
                // 发送给朋友 is also returned for 发送. The service itself must tell the two apart. Every
                // node here comes from button(), so getText is never null.
                if (n.getText().toString().contains(text)) {
                    found.add(n);
                }
            }
            return found;
        }
    }

    private static AccessibilityNodeInfo button(String text) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText(text);
        n.setClickable(true);
        n.setEnabled(true);
        return n;
    }

    private static void show(String pkg, String cls, AccessibilityNodeInfo root) {
        // A fresh service for each event. The root set on its shadow is what getRootInActiveWindow
        // returns to it.
        EmotionHelperService service = Robolectric.setupService(EmotionHelperService.class);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(cls);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void wechatSendDialogGetsItsSendButtonPressed() {
        AccessibilityNodeInfo send = button("发送");
        show("com.tencent.mm", "com.tencent.mm.ui.base.MMAlertDialog", new Window(button("取消"), send));
        // Exactly one click, and only on the matching button, even though the 取消 button is in the
        // same window.
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(send).getPerformedActions());
    }

    @Test
    public void otherAppsChatScreensAndLookAlikeLabelsAreLeftAlone() {
        AccessibilityNodeInfo send = button("Send");
        // Three events that must each be ignored: another package, the com.tencent.mm main screen,
        // and a dialog whose label only contains 发送.
        show("com.other.chat", "a.SendDialog", new Window(send));
        show("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", new Window(send));
        AccessibilityNodeInfo sendTo = button("发送给朋友");
        show("com.tencent.mm", "x.ShareDialog", new Window(sendTo));
        assertTrue(shadowOf(send).getPerformedActions().isEmpty());
        assertTrue(shadowOf(sendTo).getPerformedActions().isEmpty());
    }
}
