/*
 * Keeps an int kind next to its delegate. Both fields are final, so a loader never switches
 * delegate after it is constructed.
 */
package model;

/** Library remnant: a loader that hands its work to a delegate. */
public final class DelegatingModelLoader extends ModelLoader {
    public final int kind;
    public final LoaderDelegate delegate;

    public DelegatingModelLoader(int kind, LoaderDelegate delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }
}
