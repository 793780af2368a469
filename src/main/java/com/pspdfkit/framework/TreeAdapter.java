/*
 * Base adapter for a tree shown as a flat list in a RecyclerView. items holds the visible nodes in
 * display order. childrenByParent holds, for each folded node, the descendants that were taken out
 * of items. expand(position) takes a node's visible descendants out of the list and stores them;
 * collapse(position) puts them back right after the node. collapseAll and setExpandedPositions run
 * these steps in bulk with notifications turned off, then send one notifyDataSetChanged.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class TreeAdapter extends RecyclerView.Adapter {
    List<TreeNode> items = new ArrayList<>();
    /**
     * Keyed by node, so lookups depend on TreeNode's equals and hashCode. expand adds an entry,
     * and collapse and clear remove entries.
     */
    HashMap<TreeNode, List<? extends TreeNode>> childrenByParent = new HashMap<>();
    /**
     * Turned off during bulk changes so each single step does not notify.
     */
    private boolean notificationsEnabled = true;

    private void insertItems(@IntRange(from = 0L) int position, @Nullable Collection<? extends TreeNode> items) {
        // A null or empty collection inserts nothing and sends no notification.
        if (items != null && items.size() > 0) {
            this.items.addAll(position, items);
            if (this.notificationsEnabled) {
                this.notifyItemRangeInserted(position, items.size());
            }
        }

    }

    public final void addItems(@Nullable Collection<? extends TreeNode> items) {
        this.insertItems(this.items.size(), items);
    }

    public final void clear() {
        int size = this.items.size();
        if (size > 0) {
            this.items.clear();
            // Stored descendants are dropped as well, so nodes from the old tree cannot be
            // re-inserted later.
            this.childrenByParent.clear();
            if (this.notificationsEnabled) {
                this.notifyItemRangeRemoved(0, size);
            }
        }

    }

    public final TreeNode getItem(@IntRange(from = 0L) int position) {
        // Throws for positions outside the list; check with isValidPosition first.
        return this.items.get(position);
    }

    public final boolean isValidPosition(@IntRange(from = 0L) int position) {
        return position >= 0 && position < this.items.size();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Re-inserts the descendants that were stored for the node at the given position.
     */
    public final void collapse(@IntRange(from = 0L) int position) {
        TreeNode node = this.items.get(position);
        if (node.isExpandable()) {
            // remove returns null when nothing was stored, and insertItems then does nothing. The
            // child count goes back to 0 either way.
            List<? extends TreeNode> removedItems = this.childrenByParent.remove(node);
            node.setChildCount(0);
            this.insertItems(position + 1, removedItems);
            if (this.notificationsEnabled) {
                this.notifyItemChanged(position);
            }
        }
    }

    /**
     * Removes the shown descendants of the node at the given position from the list and stores them.
     */
    public final void expand(@IntRange(from = 0L) int position) {
        if (this.notificationsEnabled) {
            this.notifyItemChanged(position);
        }
        if (this.isValidPosition(position)) {
            TreeNode parentItem = this.items.get(position);
            if (parentItem.getChildren() != null && !parentItem.getChildren().isEmpty()) {
                List<TreeNode> childItems = new ArrayList<>();
                List<TreeNode> queue = new ArrayList<>();

                int i;
                // Children are pushed in reverse so that popping from the end walks the tree
                // depth-first in display order. Take children A (with A1, A2) and B: the queue
                // [B,A] becomes [B,A2,A1] after A is popped, giving [A,A1,A2,B] and a count of 4.
                for(i = parentItem.getChildren().size() - 1; i >= 0; --i) {
                    queue.add(parentItem.getChildren().get(i));
                }

                int childCount = 0;
                while(!queue.isEmpty()) {
                    TreeNode node = queue.remove(queue.size() - 1);
                    childItems.add(node);
                    ++childCount;
                    // A descendant that is already folded has its subtree out of the list already.
                    // It is stored alone here, and its subtree stays in its own entry.
                    if (node.getChildren() != null && !node.getChildren().isEmpty() && !node.isExpandable()) {
                        for(i = node.getChildren().size() - 1; i >= 0; --i) {
                            queue.add(node.getChildren().get(i));
                        }
                    }

                    // Removal looks the node up by equals, not by position.
                    this.items.remove(node);
                }

                this.childrenByParent.put(parentItem, childItems);
                parentItem.setChildCount(childCount);
                if (this.notificationsEnabled) {
                    // The removed range assumes the descendants sat directly after the parent, one
                    // per counted node.
                    this.notifyItemRangeRemoved(position + 1, childCount);
                }
            }
        }
    }

    @NonNull
    public final ArrayList<Integer> collapseAll(boolean automaticallyReExpand) {
        boolean oldNotificationsEnabled = this.notificationsEnabled;
        this.notificationsEnabled = false;

        ArrayList<Integer> collapsed = new ArrayList<>();
        // Goes forward through the list. Each collapse re-inserts descendants right after i, so
        // the loop then reaches them and opens nested folded nodes too. The recorded positions are
        // the ones each node had when it was opened.
        for(int i = 0; i < this.items.size(); ++i) {
            if (this.items.get(i).isExpandable()) {
                this.collapse(i);
                collapsed.add(i);
            }
        }

        if (automaticallyReExpand) {
            // Folding again in reverse keeps earlier positions valid. With [2,5], expand(5) only
            // removes rows after 5, so position 2 is unchanged when it is folded next.
            int i = collapsed.size() - 1;

            while(i >= 0) {
                this.expand(collapsed.get(i));
                --i;
            }
        }

        this.notificationsEnabled = oldNotificationsEnabled;
        if (this.notificationsEnabled) {
            this.notifyDataSetChanged();
        }
        // The positions are in increasing order, the form setExpandedPositions expects.
        return collapsed;
    }

    public final void setExpandedPositions(@Nullable List<Integer> expandStates, boolean forceCollapseFirst) {
        if (expandStates == null) {
            return;
        }
        boolean oldNotificationsEnabled = this.notificationsEnabled;
        this.notificationsEnabled = false;
        int position;
        int i;
        // Opening every folded node first makes the given positions refer to the fully shown list.
        if (forceCollapseFirst) {
            position = 0;

            while(true) {
                if (position >= this.items.size()) {
                    break;
                }

                if (this.items.get(position).isExpandable()) {
                    this.collapse(position);
                }

                ++position;
            }
        }

        // Processed from last to first so that folding one node does not shift the positions still
        // to be folded.
        for(i = expandStates.size() - 1; i >= 0; --i) {
            position = expandStates.get(i);
            this.expand(position);
        }

        this.notificationsEnabled = oldNotificationsEnabled;
        if (this.notificationsEnabled) {
            this.notifyDataSetChanged();
        }

    }

    public interface TreeNode {
        /** Whether the descendants of this node are currently stored instead of shown. */
        boolean isExpandable();
        @Nullable List<? extends TreeNode> getChildren();
        /** Sets the number of stored descendants. */
        void setChildCount(int childCount);
    }
}
