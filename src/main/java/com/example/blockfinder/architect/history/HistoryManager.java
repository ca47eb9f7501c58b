/*
 * Keeps two LIFO stacks of recorded edits. Callers apply a change to the volume, collect each
 * written voxel's before and after state in a VoxelAction, and push it. undo and redo move one
 * action between the stacks and replay its deltas onto the volume passed in, which must be the
 * volume the action was recorded against.
 */
package com.example.blockfinder.architect.history;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_2680;

/**
 * Undo and redo stacks of the studio canvas. Every edit is applied to the volume first and then
 * recorded here as a {@link VoxelAction}, so pushing never writes to the volume; undo writes each
 * delta's old state back and redo its new state.
 */
public class HistoryManager {
    private final Deque<VoxelAction> undoStack = new ArrayDeque<>();
    private final Deque<VoxelAction> redoStack = new ArrayDeque<>();

    /**
     * Records an edit that is already applied. An empty action is ignored, so a click that changed
     * nothing leaves no undo step. Any new edit ends the redo chain.
     */
    public void pushAction(VoxelAction action) {
        if (action.isEmpty()) return;
        // push adds at the head, so peek and pop see the newest action.
        undoStack.push(action);
        redoStack.clear();
    }

    /** Reverts the newest action, last delta first; false when there is nothing to undo. */
    public boolean undo(VoxelVolume volume) {
        if (undoStack.isEmpty()) return false;
        VoxelAction action = undoStack.pop();
        // Going backwards matters when one action wrote a cell twice: deltas A→B then B→C undo to
        // B and then A, while forward order would leave B.
        for (int i = action.deltas.size() - 1; i >= 0; i--) {
            VoxelDelta d = action.deltas.get(i);
            volume.setBlock(d.x, d.y, d.z, d.oldState);
        }
        // The action is kept whole, so redo can replay it without recomputing anything.
        redoStack.push(action);
        return true;
    }

    /** Applies the last undone action again, first delta first; false when there is nothing to redo. */
    public boolean redo(VoxelVolume volume) {
        if (redoStack.isEmpty()) return false;
        VoxelAction action = redoStack.pop();
        // Forward order repeats the original sequence of writes, ending at C in the example above.
        for (VoxelDelta d : action.deltas) {
            volume.setBlock(d.x, d.y, d.z, d.newState);
        }
        undoStack.push(action);
        return true;
    }

    /** Name of the action the next undo reverts, or null when there is none. */
    public String peekUndoName() {
        VoxelAction top = undoStack.peek();
        return top == null ? null : top.name;
    }

    /** Name of the action the next redo applies, or null when there is none. */
    public String peekRedoName() {
        VoxelAction top = redoStack.peek();
        return top == null ? null : top.name;
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /** One user edit: the voxels it changed, in the order they were written. */
    public static class VoxelAction {
        public final String name;
        public final List<VoxelDelta> deltas = new ArrayList<>();

        public VoxelAction(String name) {
            this.name = name;
        }

        /**
         * Records one changed voxel. A write that left the voxel as it was (the same state, or
         * air over air) is not a change and is dropped.
         */
        public void addDelta(int x, int y, int z, class_2680 oldState, class_2680 newState) {
            // A null state counts as air.
            boolean oldAir = oldState == null || oldState.method_26215();
            boolean newAir = newState == null || newState.method_26215();
            // States are compared by identity. Writing air over an empty cell, or a state over the
            // same state, records nothing.
            if (oldState == newState || (oldAir && newAir)) return;
            deltas.add(new VoxelDelta(x, y, z, oldState, newState));
        }

        /**
         * pushAction uses this to drop actions that changed no voxel.
         */
        public boolean isEmpty() {
            return deltas.isEmpty();
        }
    }

    /** The state of one voxel before and after an edit. */
    public static class VoxelDelta {
        public final int x, y, z;
        public final class_2680 oldState, newState;

        public VoxelDelta(int x, int y, int z, class_2680 oldState, class_2680 newState) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.oldState = oldState;
            this.newState = newState;
        }
    }
}
