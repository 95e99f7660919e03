package handlers;

/** Library remnant: a handle type held by core.binding. */
public interface ProviderHolder {
}
