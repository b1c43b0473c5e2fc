/*
 * Bridges the keyboard's skin controls (IQSCtrl) to Android accessibility on top of
 * TouchExplorationHelper. The helper's Object-typed item hooks are cast to IQSCtrl and routed to
 * the control-specific methods here. Each control is identified by its index in the shared
 * controls list. Subclasses fill that list through setPanel or setControls, and supply hit testing
 * through findControlAt and spoken text through getDescription. The attach methods fill the list
 * first and then install on the host view; announce relies on attachView having run, since it
 * reads the host view and host class.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.skin.ctrl.AbstractCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessibilityProvider extends TouchExplorationHelper {

    private AccessibilityManager accessibilityManager2;
    private Context context;
    /**
     * Items exposed to accessibility; a control's id is its position in this list, so replacing
     * the list changes every id.
     */
    protected List<IQSCtrl> controls = new ArrayList<>();
    private SkinPanelBase page = null;
    private Class hostClass;

    private View hostView;

    /**
     * Starts true and is only reported back by createRootNodeInfo.
     */
    private boolean touchEnabled = true;

    private View.OnHoverListener hoverListener;
    private TextToSpeech textToSpeech;

    @Override
    protected int getItemId(Object parent) {
        return indexOfControl((IQSCtrl) parent);
    }

    @Override
    protected void populateNodeInfo(Object parent, AccessibilityNodeInfoCompat node) {
        populateNodeInfo((IQSCtrl) parent, node);
    }

    @Override
    protected void populateEvent(Object parent, AccessibilityEvent event) {
        describeEvent((IQSCtrl) parent, event);
    }

    @Override
    protected boolean performItemAction(Object parent, int action, Bundle arguments) {
        return performCtrlAction((IQSCtrl) parent, action, arguments);
    }

    @Override
    protected Object getItemForId(int id) {
        return getControl(id);
    }

    public AccessibilityProvider(Context context, AccessibilityManager accessibilityManager) {
        super(context);
        this.context = context;
        this.accessibilityManager2 = accessibilityManager;

    }

    /**
     * Returns the AccessibilityManager passed to the constructor; no other work is done.
     */
    public AccessibilityManager clearNodeCache() {
        return accessibilityManager2;
    }

    public void setTextToSpeech(TextToSpeech textToSpeech) {
        this.textToSpeech = textToSpeech;
    }

    /**
     * Reports the flag set by setTouchEnabled, which is true until changed.
     */
    public boolean createRootNodeInfo() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void attachView(View view, Class hostClass) {
        this.hostView = view;
        this.hostClass = hostClass;
        // The hover listener's current value is handed to install here, so setHoverListener must
        // be called before attachView for it to take effect.
        super.install(hostView, hoverListener);
    }

    public void setHoverListener(View.OnHoverListener hoverListener) {
        this.hoverListener = hoverListener;
    }

    protected void announce(CharSequence text) {
        // Nothing is sent while accessibility is off.
        if (!accessibilityManager2.isEnabled()) {
            return;
        }

        // The text travels as a hover-enter event's content description, tagged with the host
        // class name and the app package.
        AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        accessibilityEvent.setContentDescription(text);
        accessibilityEvent.setClassName(hostClass.getName());
        accessibilityEvent.setPackageName(context.getPackageName());
        // The cast requires the host view to have a ViewGroup parent; the event is sent through
        // that parent on the host's behalf.
        ViewGroup viewParent = ((ViewGroup) hostView.getParent());
        viewParent.requestSendAccessibilityEvent(hostView, accessibilityEvent);
    }

    /**
     * Only AbstractCtrl instances take actions. Click and long click both announce the control's
     * description and report the action as handled; any other action returns false.
     */
    protected boolean performCtrlAction(IQSCtrl control, int action, Bundle parameters) {
        if (!(control instanceof AbstractCtrl)) {
            return false;
        }
        AbstractCtrl abstractCtrl = (AbstractCtrl) control;
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            announce(getDescription(abstractCtrl));
            return true;
        } else if (action == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK) {
            announce(getDescription(abstractCtrl));
            return true;
        }
        return false;
    }

    protected void describeEvent(IQSCtrl ctrl, AccessibilityEvent event) {
        event.setContentDescription(getDescription(ctrl));
    }

    protected void populateNodeInfo(IQSCtrl ctrl, AccessibilityNodeInfoCompat nodeInfo) {
        Rect aRect = ctrl.getBounds().toRect();
        // All four edges are checked, so a zero-size rect at a non-zero position, for example
        // (5,5,5,5), keeps its own bounds.
        if ((aRect.left == 0) && (aRect.right == 0) && (aRect.top == 0) && (aRect.bottom == 0)) {
            // empty bounds are replaced by a 1x1 placeholder
            nodeInfo.setBoundsInParent(new Rect(0, 0, 1, 1));
        } else {
            nodeInfo.setBoundsInParent(ctrl.getBounds().toRect());
        }
        nodeInfo.setText(getDescription(ctrl));
        // ctrl was already dereferenced above, so this test holds on every call and both actions
        // are always offered.
        if (ctrl instanceof IQSCtrl) {
            nodeInfo.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
            nodeInfo.addAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK);
        }
    }

    @Override
    protected void collectItems(List list) {
        // Every control in the list is reported, whether shown or not.
        list.addAll(controls);
    }

    protected IQSCtrl findControl(float x, float y) {
        return findControlAt(x, y, false);
    }

    public abstract IQSCtrl findControlAt(float x, float y, boolean hitTest);

    /**
     * Linear search by equals, so the first equal entry wins if a control appears twice. A missing
     * control gets Integer.MIN_VALUE, which getControl's range check turns back into null.
     */
    protected int indexOfControl(IQSCtrl ctrl) {
        final int max = controls.size();
        for (int i = 0; i < max; i++) {
            if (controls.get(i).equals(ctrl)) {
                return i;
            }
        }
        return Integer.MIN_VALUE;
    }

    protected IQSCtrl getControl(int id) {
        if ((id >= 0) && (id < controls.size())) {
            return controls.get(id);
        }
        return null;
    }

    public abstract void setPanel(SkinPanelBase skinPanelBase);

    public abstract void setControls(IQSCtrl control);

    public abstract String getDescription(IQSCtrl ctrl);

    /**
     * The host class recorded for announcements is the view's runtime class.
     */
    public void attachPage(SkinPanelBase skinPanelBase, View view) {
        setPanel(skinPanelBase);
        this.attachView(view, view.getClass());
    }

    public void attachControl(IQSCtrl control, View view) {
        setControls(control);
        this.attachView(view, view.getClass());
    }
}
