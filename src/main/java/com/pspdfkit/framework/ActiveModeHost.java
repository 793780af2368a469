package com.pspdfkit.framework;

/**
 * Hosts the annotation mode that is active (creation or editing) and ends it.
 */
public interface ActiveModeHost {
    /**
     * Ends whichever of the annotation modes is active.
     */
    void exitCurrentlyActiveMode();
}
