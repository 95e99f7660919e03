package app.listener;

/** Library remnant: an entry in a listener list. */
public interface ListenerEntry {
}
