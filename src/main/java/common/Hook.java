/*
 * Holds only a kind number for a pool's reset step and does no work itself.
 */
package common;

/** Library remnant: the reset step a pool runs on released objects (its kind is kept). */
public final class Hook {
    public final int kind;

    public Hook(int kind) {
        this.kind = kind;
    }
}
