package android.support.v7.widget;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A view holder that hears each time its adapter binds it (again). It lives in the RecyclerView
 * package because the bind shows only in the holder's package-private flags: binding sets the
 * bound flag through {@code setFlags}, after the holder's position is set and before the
 * adapter's {@code onBindViewHolder}.
 */
public abstract class PdfViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    public PdfViewHolderBindDirtyReporter(@NonNull View itemView) {
        super(itemView);
    }

    /** Called on each bind, when the holder already knows its adapter position. */
    protected abstract void onViewHolderBindDirty();

    @Override
    void setFlags(int flags, int mask) {
        super.setFlags(flags, mask);
        // Only a call that both sets the bound bit and has it in the mask counts; one that clears
        // it or touches other flags stays silent. The callback runs after super, so the bit is
        // already set.
        if ((flags & mask & FLAG_BOUND) != 0) {
            onViewHolderBindDirty();
        }
    }
}
