/*
 * Holds one shared heuristic, built from the bidi estimator with a false flag; the class itself
 * cannot be instantiated.
 */
package app.text;

/** Library remnant: the shared direction heuristics. */
public final class DirectionHeuristics {
    public static final DirectionHeuristicHolder DEFAULT = new DirectionHeuristicHolder(BidiDirectionalityEstimator.INSTANCE, false);

    private DirectionHeuristics() {
    }
}
