package app.task;

/** Library remnant: the key holder that NamedTask reads. */
final class BaseActivity {
    static final byte[] key = new byte[0];

    private BaseActivity() {
    }
}
