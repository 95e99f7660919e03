/*
 * Immutable holder of seven parts given at construction: four value sources, a state store, a task
 * scheduler and an untyped slot. Parameters map to fields in the same order. All four sources
 * share one type, so swapping two of them in a constructor call still compiles and silently swaps
 * the fields.
 */
package runtime;

import source.ValueSource;

/** Library remnant: a component built from four sources, a store, a scheduler and a slot. */
public final class CompositeComponent {
    public final ValueSource firstSource;
    public final ValueSource secondSource;
    public final ValueSource thirdSource;
    public final ValueSource fourthSource;
    public final StateStore store;
    public final TaskScheduler scheduler;
    public final Object slot;

    public CompositeComponent(ValueSource firstSource, ValueSource secondSource, ValueSource thirdSource, ValueSource fourthSource, StateStore store, TaskScheduler scheduler, Object slot) {
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.thirdSource = thirdSource;
        this.fourthSource = fourthSource;
        this.store = store;
        this.scheduler = scheduler;
        this.slot = slot;
    }
}
