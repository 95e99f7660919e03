package app.view.core;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import app.view.accessibility.NodeInfo;

/** Library remnant: an accessibility delegate that defers to the platform's default one. */
public abstract class BackCallback {
    public final View.AccessibilityDelegate delegate = new View.AccessibilityDelegate();

    public void onInitializeAccessibilityNodeInfo(View host, NodeInfo info) {
        delegate.onInitializeAccessibilityNodeInfo(host, info.wrapped);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return delegate.performAccessibilityAction(host, action, args);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onInitializeAccessibilityEvent(host, event);
    }
}
