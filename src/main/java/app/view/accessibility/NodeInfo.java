package app.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/** Library remnant: wraps a platform node info. */
public final class NodeInfo {
    public final AccessibilityNodeInfo wrapped;

    public NodeInfo(AccessibilityNodeInfo wrapped) {
        this.wrapped = wrapped;
    }

    public void setClassName(CharSequence className) {
        wrapped.setClassName(className);
    }

    public void addAction(AccessibilityAction action) {
        wrapped.addAction(action.action);
    }
}
