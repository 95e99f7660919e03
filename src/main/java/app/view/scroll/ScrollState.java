/*
 * Holds the timing and direction fields for one edge auto-scroll; only the ramp is computed here.
 */
package app.view.scroll;

/** Library remnant: timing and direction of one edge auto-scroll. */
public final class ScrollState {
    public long startTime;
    public long lastUpdate;
    public int offset;
    public int rampUp;
    public int rampDown;
    public int elapsedClamped;
    public float scrollDelta;
    public float deltaX;
    public float deltaY;

    /** Ramps from 0 to 1 over rampUp milliseconds after the start. */
    public float computeScrollDelta(long currentTime) {
        // Returns 0 before the start time or when there is no ramp. For example, with rampUp 500,
        // 250 ms after the start gives 0.5 and 600 ms gives 1.
        if (currentTime < startTime || rampUp <= 0) {
            return 0f;
        }
        return Math.min(1f, (currentTime - startTime) / (float) rampUp);
    }
}
