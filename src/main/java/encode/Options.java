package encode;

/** Library remnant: the options an encode is asked with. */
public final class Options {
}
