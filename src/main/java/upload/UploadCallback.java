package upload;

/**
 * The screen an upload reports to. Progress reaches it through MessageHandler's upload mode, which
 * reads the callback from the ProgressRequestBody and scales the event into the screen's progress bar.
 */
public interface UploadCallback {
}
