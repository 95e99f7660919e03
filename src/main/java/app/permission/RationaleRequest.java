package app.permission;

/** A request that is asked again after its rationale was shown. */
public interface RationaleRequest {
}
