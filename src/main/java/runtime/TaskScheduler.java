package runtime;

/** Library remnant: one part a composite component is built from. */
public interface TaskScheduler {
}
