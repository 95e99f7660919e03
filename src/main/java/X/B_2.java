package X;

/** Library remnant: a resource whose release is dispatched on the main thread. */
public interface B_2 {
    void e();
}
