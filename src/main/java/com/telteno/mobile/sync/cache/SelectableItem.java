package com.telteno.mobile.sync.cache;

/**
 * Base class for SqlClause items that have selection capability.
 */
public abstract class SelectableItem implements SqlClause {
    /**
     * The selection state is kept in isEnabled and setEnabled, so enabled and selected are the
     * same flag.
     */
    protected boolean selected = false;

    protected SelectableItem() {
    }

    @Override
    public boolean isEnabled() {
        return selected;
    }

    @Override
    public void setEnabled(boolean selected) {
        this.selected = selected;
    }
}
