/*
 * A no-op OnStateListener for a ProgressButton that needs no action when it finishes.
 */
package button;

import com.garretro.marubox.view.ProgressButton;

/**
 * A state listener that ignores the finish, so a button that reaches 100 does nothing more.
 */
public final class DefaultStateListener implements ProgressButton.OnStateListener {

	@Override
	public final void onFinish() {
	}
}
