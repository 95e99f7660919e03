package app.filelist;

import android.view.View;

/**
 * Dispatches on kind: 0 calls handleOpen, 1 calls handleClose, and any other value does
 * nothing.
 */
public final class ClickHandler implements View.OnClickListener {

    public final int kind;

    public ClickHandler(int kind) {
        this.kind = kind;
    }


    private void handleOpen(View v) {
    }

    private void handleClose(View v) {
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                handleOpen(v);
                break;
            case 1:
                handleClose(v);
                break;
            default:
                break;
        }
    }
}
