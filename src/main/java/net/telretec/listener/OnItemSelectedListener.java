package net.telretec.listener;

/**
 * Callback for a two-way type switch: one method for each of its two items.
 */
public interface OnItemSelectedListener {
    /**
     * Each method stands for one item of the two-way switch.
     */
    void onFirstSelected();

    void onSecondSelected();
}
