package source;

/** Library remnant: a source of one value. */
public interface ValueSource {
}
