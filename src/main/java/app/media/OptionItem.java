/*
 * A mutable holder whose constructor stores its three arguments unchecked; nothing here keeps only
 * one entry of a list checked, so that rule lies with whoever toggles checked.
 */
package app.media;

/**
 * One entry of a single-choice settings list: the value sent for it (id), the text shown (label)
 * and whether it is the current choice.
 */
public final class OptionItem {
    public String id;
    public String label;
    public boolean checked;

    public OptionItem(String id, String label, boolean checked) {
        this.id = id;
        this.label = label;
        this.checked = checked;
    }
}
