package com.pspdfkit.framework;

/**
 * Height limits for a component that is hosted in a resizable container.
 */
public interface HeightConstrained {

    /**
     * Returns the preferred height of the component.
     */
    int getSuggestedHeight();

    /**
     * Returns the minimum height for the component.
     */
    int getMinimumHeight();

    /**
     * Returns the maximum height for the component.
     */
    int getMaximumHeight();

    /**
     * Returns true if the component can be resized, false otherwise.
     */
    boolean isResizable();
}
