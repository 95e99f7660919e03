/*
 * Finds a string's direction from its first or its last strongly directional character, honouring
 * Unicode embedding, override and pop marks. It also provides shared formatter instances for
 * left-to-right and right-to-left contexts, plus the LRM and RLM strings. Both scans move through
 * the text with a DirectionScanner. Characters below U+0700 are classified from its TABLE and the
 * rest by Character.getDirectionality.
 */
package app.text;

public final class BidiFormatter {
    // Unicode "Left-To-Right Mark" (LRM) character
    public static final String LRM_STRING;
    // Unicode "Right-To-Left Mark" (RLM) character
    public static final String RLM_STRING;
    public static final BidiFormatter DEFAULT_LTR_INSTANCE;
    public static final BidiFormatter DEFAULT_RTL_INSTANCE;
    public final DirectionHeuristicHolder defaultTextDirectionHeuristic;
    public final int flags;
    public final boolean rtlContext;

    /**
     * Every instance takes DirectionHeuristics.DEFAULT as its heuristic; only rtlContext differs
     * between the two static instances.
     */
    public BidiFormatter(boolean rtlContext) {
        DirectionHeuristicHolder heuristic = DirectionHeuristics.DEFAULT;
        this.rtlContext = rtlContext;
        this.flags = 2;
        this.defaultTextDirectionHeuristic = heuristic;
    }

    // Returns -1 for left-to-right, 1 for right-to-left and 0 when no strong direction is found.
    public static int firstStrongDirection(CharSequence text) {
        DirectionScanner scanner = new DirectionScanner(text);
        scanner.pos = 0;
        int firstNonEmptyLevel = 0;
        int levelDirection = 0;
        int embeddingLevel = 0;

        // Moves forward, pushing a level for each LRE/LRO/RLE/RLO and popping for PDF, and
        // remembers the latest push's direction (0 after a pop); whitespace is skipped. A strong
        // character at level 0 answers at once. A neutral at level 0 sets firstNonEmptyLevel back
        // to 0, so the loop only ends on a character found inside an embedding.
        while (scanner.pos < scanner.length && firstNonEmptyLevel == 0) {
            CharSequence chars = scanner.text;
            byte direction;
            // A high surrogate is read as a whole code point, and pos advances by its char count.
            if (Character.isHighSurrogate(scanner.ch = chars.charAt(scanner.pos))) {
                int codePoint = Character.codePointAt(chars, scanner.pos);
                scanner.pos += Character.charCount(codePoint);
                direction = Character.getDirectionality(codePoint);
            } else {
                scanner.pos += 1;
                char ch = scanner.ch;
                if (ch < '\u0700') {
                    direction = DirectionScanner.TABLE[ch];
                } else {
                    direction = Character.getDirectionality(ch);
                }
            }

            switch (direction) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    break;
                case Character.DIRECTIONALITY_WHITESPACE:
                    continue;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    embeddingLevel++;
                    levelDirection = -1;
                    continue;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    ++embeddingLevel;
                    levelDirection = 1;
                    continue;
                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    --embeddingLevel;
                    levelDirection = 0;
                    continue;
                default:
                    break;
            }

            firstNonEmptyLevel = embeddingLevel;
        }

        if (firstNonEmptyLevel == 0) {
            return 0;
        } else if (levelDirection != 0) {
            return levelDirection;
        } else {
            // When the last format mark was a PDF, the scan walks back: a PDF raises the level and
            // a non-matching opener lowers it. The opener met at firstNonEmptyLevel gives the
            // answer. For LRE RLE PDF x, x sits at level 1, the PDF raises it to 2, the RLE lowers
            // it to 1, and the LRE then matches, giving -1.
            while (scanner.pos > 0) {
                switch (scanner.readPrevious()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        if (firstNonEmptyLevel == embeddingLevel) {
                            return -1;
                        }
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (firstNonEmptyLevel == embeddingLevel) {
                            return 1;
                        }
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        ++embeddingLevel;
                        continue;
                    default:
                        continue;
                }

                --embeddingLevel;
            }

            return 0;
        }
    }

    // Returns -1 for left-to-right, 1 for right-to-left and 0 when no strong direction is found.
    public static int lastStrongDirection(CharSequence text) {
        DirectionScanner scanner = new DirectionScanner(text);
        // Scans backward from the end: a strong character at level 0 answers at once, a PDF enters
        // an embedding and each opener leaves one. The first non-whitespace character inside an
        // embedding fixes lastNonEmptyLevel, and the opener of that level gives the answer.
        // Example "a RLE b PDF": the PDF sets level 1, b records it, and the RLE returns 1.
        scanner.pos = scanner.length;
        int embeddingLevel = 0;
        int lastNonEmptyLevel = 0;

        while (scanner.pos > 0) {
            switch (scanner.readPrevious()) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    if (lastNonEmptyLevel == 0) {
                        lastNonEmptyLevel = embeddingLevel;
                    }
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    if (lastNonEmptyLevel == 0) {
                        lastNonEmptyLevel = embeddingLevel;
                    }
                    break;
                case Character.DIRECTIONALITY_WHITESPACE:
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    if (lastNonEmptyLevel == embeddingLevel) {
                        return -1;
                    }
                    --embeddingLevel;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    if (lastNonEmptyLevel == embeddingLevel) {
                        return 1;
                    }
                    --embeddingLevel;
                    break;
                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    ++embeddingLevel;
                    break;
                default:
                    if (lastNonEmptyLevel == 0) {
                        lastNonEmptyLevel = embeddingLevel;
                    }
                    break;
            }
        }

        return 0;
    }

    static {
        // The mark strings and both default instances are created once, when the class loads.
        LRM_STRING = Character.toString('\u200E');
        RLM_STRING = Character.toString('\u200F');

        DEFAULT_LTR_INSTANCE = new BidiFormatter(false);

        DEFAULT_RTL_INSTANCE = new BidiFormatter(true);
    }
}
