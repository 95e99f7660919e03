/*
 * Supplies accessibility behavior chosen by the mode fixed at construction. Mode 0 makes a
 * NestedScrollView present itself as a platform ScrollView: node info advertises scroll actions
 * from the current position and range, scroll actions move one page, and events carry scroll
 * offsets. Any other mode keeps the default behavior and only clears collection info on the node.
 * scrollRange feeds all three mode 0 paths.
 */
package app.view.scroll;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final int mode;

    public ScrollViewAccessibilityDelegate(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        switch (mode) {
            case 0: {
                super.onInitializeAccessibilityNodeInfo(host, info);
                NestedScrollView scrollView = (NestedScrollView) host;

                AccessibilityNodeInfo nodeInfo = info.unwrap();
                info.setClassName("android.widget.ScrollView");

                // Scroll actions are offered only when the view is enabled and its content is
                // taller than the viewport; up and backward need room above, down and forward need
                // room below.
                if (scrollView.isEnabled()) {
                    int scrollRange = scrollRange(scrollView);
                    if (scrollRange > 0) {
                        nodeInfo.setScrollable(true);

                        if (scrollView.getScrollY() > 0) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                        }

                        if (scrollView.getScrollY() < scrollRange) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                        }
                    }
                }
                break;
            }
            default: {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Default mode removes any collection info the superclass set on the node.
                info.unwrap().setCollectionInfo(null);
                break;
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        switch (mode) {
            case 0: {
                // The superclass gets the first chance, and only actions it leaves unhandled fall
                // through to paging.
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }
                NestedScrollView scrollView = (NestedScrollView) host;
                if (!scrollView.isEnabled()) {
                    return false;
                }

                int viewHeight = 0;

                switch (action) {
                    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    case android.R.id.accessibilityActionScrollDown: {
                        // One page is the view height minus vertical padding. With a height of
                        // 1000, no padding and a 2500-tall child, the range is 1500, so from
                        // scrollY 1200 the target is min(2200, 1500) = 1500, a 300 pixel scroll.
                        viewHeight = scrollView.getHeight() - scrollView.getPaddingBottom() - scrollView.getPaddingTop();
                        int nextScroll = Math.min(scrollView.getScrollY() + viewHeight, scrollRange(scrollView));

                        // At the end of the range the target equals scrollY, nothing moves and the
                        // method returns false. The x argument brings horizontal scroll back to 0.
                        if (nextScroll != scrollView.getScrollY()) {
                            scrollView.smoothScrollBy(0 - scrollView.getScrollX(), nextScroll - scrollView.getScrollY());
                            return true;
                        }
                        break;
                    }

                    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    case android.R.id.accessibilityActionScrollUp: {
                        viewHeight = scrollView.getHeight() - scrollView.getPaddingBottom() - scrollView.getPaddingTop();
                        // Backward paging stops at 0 instead of at the range.
                        int nextScroll = Math.max(scrollView.getScrollY() - viewHeight, 0);

                        if (nextScroll != scrollView.getScrollY()) {
                            scrollView.smoothScrollBy(0 - scrollView.getScrollX(), nextScroll - scrollView.getScrollY());
                            return true;
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                return super.performAccessibilityAction(host, action, args);
            }
        }
        return false;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        switch (mode) {
            case 0: {
                super.onInitializeAccessibilityEvent(host, event);
                NestedScrollView scrollView = (NestedScrollView) host;

                event.setClassName(ScrollView.class.getName());
                boolean scrollable = scrollRange(scrollView) > 0;
                event.setScrollable(scrollable);

                event.setScrollX(scrollView.getScrollX());
                event.setScrollY(scrollView.getScrollY());
                // Max horizontal scroll is reported as the current scrollX; only the vertical
                // range is computed.
                event.setMaxScrollX(scrollView.getScrollX());
                event.setMaxScrollY(scrollRange(scrollView));
                break;
            }
            default: {
                super.onInitializeAccessibilityEvent(host, event);
                break;
            }
        }
    }

    /** The platform's scroll range, which NestedScrollView keeps to itself. */
    public static int scrollRange(NestedScrollView scrollView) {
        // Only the first child counts, and with no child there is nothing to scroll.
        if (scrollView.getChildCount() == 0) {
            return 0;
        }
        View child = scrollView.getChildAt(0);
        // The range is the child height minus the padded viewport, floored at 0, so content
        // shorter than the view gives 0.
        int viewport = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
        return Math.max(0, child.getHeight() - viewport);
    }
}
