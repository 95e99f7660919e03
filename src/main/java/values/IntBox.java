/*
 * Lets code inside an inner class or lambda change an int, which a captured local variable cannot.
 */
package values;

/** Library remnant: a mutable int. */
public final class IntBox {
    public int value;

    public IntBox(int value) {
        this.value = value;
    }
}
