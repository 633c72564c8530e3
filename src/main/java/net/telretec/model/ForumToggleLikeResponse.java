package net.telretec.model;

/**
 * Answer of a like toggle: add is true when the like was added, false when removed.
 */
public class ForumToggleLikeResponse {

    /**
     * The new state, not a change: true means the item is liked now.
     */
    private boolean add;

    public boolean isAdd() {
        return add;
    }
}
