package app.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/** Library remnant: the scroll actions a node can offer. */
public final class AccessibilityAction {
    public static final AccessibilityAction SCROLL_UP = new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP);
    public static final AccessibilityAction SCROLL_DOWN = new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN);
    public static final AccessibilityAction SCROLL_BACKWARD = new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    public static final AccessibilityAction SCROLL_FORWARD = new AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);

    public final AccessibilityNodeInfo.AccessibilityAction action;

    private AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction action) {
        this.action = action;
    }
}
