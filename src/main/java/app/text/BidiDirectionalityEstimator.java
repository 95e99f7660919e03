/*
 * Classifies the first length characters of text by the first one that is strongly directional or
 * that starts an embedding or override. DirectionHeuristicHolder.isRtlText maps the returned code
 * to a boolean.
 */
package app.text;

public final class BidiDirectionalityEstimator {
    public static final BidiDirectionalityEstimator INSTANCE = new BidiDirectionalityEstimator();

    // Returns 0 for right-to-left, 1 for left-to-right and 2 when undetermined.
    public final int estimateDirection(CharSequence text, int length) {
        int result = 2;

        // The loop runs only while result is 2. Left-to-right letters and LRE/LRO give 1,
        // right-to-left letters and RLE/RLO give 0, and anything else keeps 2. Example: "  ab"
        // ends with 1 at index 2; length 0 returns 2.
        for (int index = 0; index < length && result == 2; ++index) {
            byte directionality = Character.getDirectionality(text.charAt(index));
            if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    result = 0;
                    continue;
                }
                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        result = 0;
                        continue;
                    default:
                        result = 2;
                        continue;
                }
            }

            result = 1;
        }

        return result;
    }
}
