package app.permission;

/** A permission request kept until its answer arrives. */
public interface PendingPermissionRequest {
}
