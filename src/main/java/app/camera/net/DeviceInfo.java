/*
 * Carries the camera's software version string read by CameraApi.getDeviceInfo.
 */
package app.camera.net;

public final class DeviceInfo {
    public String softVersion;
}
