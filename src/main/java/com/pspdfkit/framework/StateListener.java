package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Invoked by {@link StateRetainingFragment} when its state is saved or restored.
 */
public interface StateListener {
    /**
     * Invoked when the fragment needs to save its state.
     */
    void onSaveState(@NonNull Bundle state);

    /**
     * Invoked when the state needs to be restored. If restoring is successful,
     * return true. If the data was corrupt or did not correspond to what the listener was expecting,
     * return false. The state is then kept and offered again to the next listener that is set.
     */
    boolean onRestoreState(@NonNull Bundle savedInstanceState);
}
