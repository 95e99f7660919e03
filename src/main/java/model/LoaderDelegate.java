/*
 * An immutable int tag, set once in the constructor.
 */
package model;

/** Library remnant: the kind of loader a delegating loader hands on to. */
public final class LoaderDelegate {
    public final int kind;

    public LoaderDelegate(int kind) {
        this.kind = kind;
    }
}
