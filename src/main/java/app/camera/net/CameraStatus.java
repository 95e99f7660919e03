/*
 * Battery reading filled by CameraApi.getBatteryStatus: capacity percentage and charging flag.
 */
package app.camera.net;

public final class CameraStatus {
    public int capacity;
    public boolean charging;
}
