/*
 * Generic base for exposing items drawn inside one host view as virtual accessibility nodes.
 * install sets a delegate whose node provider is this helper. The framework then asks
 * createAccessibilityNodeInfo for the root, whose children are the ids from collectItems, and for
 * each item, whose info comes from populateNodeInfo and is cached per id. performAction tracks
 * which virtual id holds accessibility focus. setHoveredItem and invalidateItem send events
 * through the host's parent. Subclasses supply the ids, node and event contents, and item actions.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The most basic abstraction to share logic between Accessibility {@link android.support.v4.view.AccessibilityNodeProviderCompat}
 * implementations.
 */
public abstract class TouchExplorationHelper<T> extends AccessibilityNodeProviderCompat {

	private final AccessibilityManager accessibilityManager;
	/**
	 * Scratch rectangles reused by each createItemNodeInfo call instead of being allocated per
	 * node.
	 */
	private final Rect screenBounds = new Rect();
	private final Rect parentBounds = new Rect();
	private final Rect visibleBounds = new Rect();
	private View hostView;
	
	/**
	 * Id of the focused item; Integer.MIN_VALUE means no item has focus.
	 */
	private int focusedId = Integer.MIN_VALUE;
	/**
	 * Compared by reference in setHoveredItem.
	 */
	private T hoveredItem = null;

	/**
	 * The cache's own copies of item infos, keyed by virtual id; an entry is recycled whenever it
	 * is removed.
	 */
	private final SparseArray<AccessibilityNodeInfoCompat> nodeInfoCache = new SparseArray<AccessibilityNodeInfoCompat>();

	/**
	 * Installing this delegate makes the framework query this helper for virtual nodes.
	 */
	private final AccessibilityDelegateCompat delegate = new AccessibilityDelegateCompat() {
		@Override
		public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
			return TouchExplorationHelper.this;
		}
	};
	

	/**
	 * Provides the cross platform {@link AccessibilityNodeProviderCompat} implementation of Android Views.
	 * 
	 * @param context the current {@link android.content.Context}
	 */
	public TouchExplorationHelper(Context context) {
		this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
	}

	/**
	 * This method installs the helper onto the specified {@code hostView}.
	 * <p>
	 * If the view is already an instance of {@link android.support.v4.view.AccessibilityNodeProviderCompat}
	 * then this method throws a {@link java.lang.RuntimeException}.
	 *
	 * @param hostView the android {@link android.view.View} instance to be made explore by touch aware.
	 * @throws java.lang.RuntimeException if the specified {@code hostView} already has a helper installed.
	 */
	public void install(View hostView, View.OnHoverListener hoverListener) {
		// Only a TouchExplorationHelper provider blocks install; any other delegate is replaced.
		if (ViewCompat.getAccessibilityNodeProvider(hostView) instanceof TouchExplorationHelper) {
			throw new RuntimeException("Cannot install TouchExplorationHelper on a View that already has a helper installed.");
		}
		this.hostView = hostView;
		this.hostView.setOnHoverListener(hoverListener);
		ViewCompat.setAccessibilityDelegate(this.hostView, delegate);
		// Drops stale cached nodes and tells services the content changed.
		invalidateRoot();
	}
	

	/**
	 * Detaches the accessibility helper from its host view.
	 */
	public void uninstall() {
		// Does nothing when not installed. Otherwise it recycles the cached nodes and detaches the
		// listener and delegate.
		if (hostView == null) return;

		clearNodeCache();

		hostView.setOnHoverListener(null);
		ViewCompat.setAccessibilityDelegate(hostView, null);
		hostView = null;
	}

	/**
	 * Call to purge the node cache and force the root to update and redraw.
	 */
	public void invalidateRoot() {
		// Requires an installed host, since hostView is null before install and after uninstall.
		clearNodeCache();
		hostView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
	}

	/**
	 * Call to purge a potential item from the node cache and force its information to update and redraw.
	 *
	 * @param item the item to invalidate.
	 */
	public void invalidateItem(T item) {
		// Only a cached item sends an event; an uncached item has no stale node to replace.
		int itemId = getItemId(item);
		
		if (nodeInfoCache.get(itemId) != null) {
			nodeInfoCache.get(itemId).recycle();
			nodeInfoCache.remove(itemId);
			
			sendEvent(item, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
		}
	}

	@Override
	public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
		// -1 is the host view id.
		if (virtualViewId == -1) { // host view
			return createRootNodeInfo();
		}
		AccessibilityNodeInfoCompat info = nodeInfoCache.get(virtualViewId);
		if (info != null) {
			// A hit returns a fresh copy, so the caller may recycle it without affecting the
			// cached entry.
			return AccessibilityNodeInfoCompat.obtain(info);
		}
		T item = getItemForId(virtualViewId);
		if (item == null) {
			return null;
		}
		info = createItemNodeInfo(item);
		// The cache stores its own copy, and the original goes to the caller.
		nodeInfoCache.put(virtualViewId, AccessibilityNodeInfoCompat.obtain(info));
		return info;
	}

	@Override
	public boolean performAction(int virtualViewId, int action, Bundle arguments) {
		if (virtualViewId == -1) { // host view
			// Host actions go to the delegate's default handling.
			return delegate.performAccessibilityAction(hostView, action, arguments);
		}
		T item = getItemForId(virtualViewId);
		if (item == null) {
			return false;
		}
		// Focus is tracked here so createItemNodeInfo offers the matching focus action. The result
		// is true if the subclass handled the action or focus changed.
		boolean focusChanged = false;
		switch (action) {
			case AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS:
				// Focusing an already focused id sends no event.
				if (focusedId != virtualViewId) {
					focusedId = virtualViewId;
					focusChanged = true;
					sendEvent(item, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
				}
				break;
			case AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
				if (focusedId == virtualViewId) {
					focusedId = Integer.MIN_VALUE;
					focusChanged = true;
					sendEvent(item, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
				}
				break;
		}
		return performItemAction(item, action, arguments) || focusChanged;
	}

	private void clearNodeCache() {
		// Every cached info is recycled before clearing, so no recycled instance remains reachable
		// through the cache.
		for (int i=0, l=nodeInfoCache.size(); i<l; ++i) {
			nodeInfoCache.valueAt(i).recycle();
		}
		nodeInfoCache.clear();
	}

	/**
	 * Sends exit for the old item before enter for the new one. null ends the hover with only an
	 * exit, and repeating the same item sends nothing.
	 */
	public void setHoveredItem(T item) {
		if (hoveredItem == item) return;
		if (hoveredItem != null) {
			sendEvent(hoveredItem, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
		}
		hoveredItem = item;
		if (hoveredItem != null) {
			sendEvent(hoveredItem, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
		}
	}

	private void sendEvent(T item, int type) {
		AccessibilityEvent event = createItemEvent(item, type);
		// The host must have a ViewGroup parent, through which the event is routed as it would be
		// for a real child view.
		ViewGroup parent = (ViewGroup) hostView.getParent();
		parent.requestSendAccessibilityEvent(hostView, event);
	}

	private AccessibilityEvent createItemEvent(T item, int type) {
		AccessibilityEvent event = AccessibilityEvent.obtain(type);
		event.setEnabled(true);
		populateEvent(item, event);

		// An event with neither text nor description gets the fixed fallback description.
		if (event.getText().isEmpty() && TextUtils.isEmpty(event.getContentDescription())) {
			event.setContentDescription("空");
		}
		event.setClassName(item.getClass().getName());
		event.setPackageName(hostView.getContext().getPackageName());
		return event;
	}
	
	private AccessibilityNodeInfoCompat createRootNodeInfo() {
		// Host info comes from the host's own initialisation plus one virtual child per collected
		// item, in collectItems order.
		AccessibilityNodeInfoCompat infoCompat = AccessibilityNodeInfoCompat.obtain(hostView);
		ViewCompat.onInitializeAccessibilityNodeInfo(hostView, infoCompat);
		LinkedList<T> items = new LinkedList<T>();
		collectItems(items);
		for (T item : items) {
			int id = getItemId(item);
			infoCompat.addChild(hostView, id);
		}
		return infoCompat;
	}

	private AccessibilityNodeInfoCompat createItemNodeInfo(T item) {
		AccessibilityNodeInfoCompat infoCompat = AccessibilityNodeInfoCompat.obtain();
		int id = getItemId(item);
		infoCompat.setEnabled(true);
		infoCompat.setVisibleToUser(true);
		populateNodeInfo(item, infoCompat);

		// A single space is used when the subclass set no text or description.
		if (TextUtils.isEmpty(infoCompat.getText()) && TextUtils.isEmpty(infoCompat.getContentDescription())) {
			infoCompat.setContentDescription(" ");
		}
		infoCompat.setPackageName(hostView.getContext().getPackageName());
		infoCompat.setClassName(item.getClass().getName());
		infoCompat.setParent(hostView);

		// Identify it's position within the parent.
		infoCompat.setSource(hostView, id);

		// Exactly one focus action is offered, matching the current focus state.
		if (focusedId == id) {
			infoCompat.addAction(AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
		} else {
			infoCompat.addAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS);
		}
		infoCompat.getBoundsInParent(parentBounds);
		infoCompat.getBoundsInScreen(screenBounds);
		// Subclasses must set at least one bounds rectangle; the missing one is derived from the
		// host's visible screen position. For example, parent bounds (10,20)-(50,60) with the host
		// visible at (0,800) give screen bounds (10,820)-(50,860).
		if (parentBounds.isEmpty() && screenBounds.isEmpty()) {
			throw new RuntimeException("You must set parent or screen bounds in populateNodeForItem()");
		}
		if (!screenBounds.isEmpty() && !parentBounds.isEmpty()) {
			// Both bounds were already set.
		} else {
			// One of the bounds wasn't set, fix that.
			hostView.getGlobalVisibleRect(visibleBounds);
			int screenOffsetX = visibleBounds.left;
			int screenOffsetY = visibleBounds.top;
			if (screenBounds.isEmpty()) {
				screenBounds.set(parentBounds);
				screenBounds.offset(screenOffsetX, screenOffsetY);
				infoCompat.setBoundsInScreen(screenBounds);
			} else {
				parentBounds.set(screenBounds);
				parentBounds.offset(-screenOffsetX, -screenOffsetY);
				infoCompat.setBoundsInParent(parentBounds);
			}
		}
		return infoCompat;
	}

	/**
	 * An item whose id is -1 can never be reached, since that id always means the host.
	 */
	protected abstract int getItemId(T item);

	protected abstract void populateNodeInfo(T item, AccessibilityNodeInfoCompat infoCompat);

	protected abstract void populateEvent(T item, AccessibilityEvent event);

	/**
	 * Items are added as root children in the order this list holds them.
	 */
	protected abstract void collectItems(List<T> items);

	protected abstract boolean performItemAction(T item, int action, Bundle arguments);

	/**
	 * Inverse of getItemId. A null result makes node creation return null and actions return
	 * false.
	 */
	protected abstract T getItemForId(int id);
}
