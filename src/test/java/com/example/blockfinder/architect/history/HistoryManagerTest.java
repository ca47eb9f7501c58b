/*
 * Exercises HistoryManager with VoxelAction records built the way tools build them. Each delta
 * stores a cell's old and new state, the volume is written, and then the action is pushed. Undo
 * and redo walk the steps newest first, and pushing a new action drops every redo step. An action
 * whose deltas change nothing is never recorded.
 */
package com.example.blockfinder.architect.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.architect.model.VoxelVolume;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

import org.junit.jupiter.api.Test;

class HistoryManagerTest {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 COBBLE = class_2246.field_10445.method_9564();

    /** Writes the state and records it, as the tools do: applied first, then pushed. */
    private static void edit(VoxelVolume v, HistoryManager.VoxelAction a, int x, class_2680 state) {
        // The old state is read before setBlock overwrites it. In the other order the new state
        // would be recorded as the old one, and undo would restore nothing.
        a.addDelta(x, 0, 0, v.getBlock(x, 0, 0), state);
        v.setBlock(x, 0, 0, state);
    }

    @Test
    void undoRevertsNewestFirstAndANewEditEndsRedo() {
        VoxelVolume v = new VoxelVolume(4, 4, 4);
        HistoryManager h = new HistoryManager();
        HistoryManager.VoxelAction first = new HistoryManager.VoxelAction("First");
        edit(v, first, 0, STONE);
        // A second delta on cell 0 within the same action. Undo must skip past STONE, which is
        // only the middle state.
        edit(v, first, 0, COBBLE);
        h.pushAction(first);
        HistoryManager.VoxelAction second = new HistoryManager.VoxelAction("Second");
        edit(v, second, 1, STONE);
        h.pushAction(second);
        assertSame(COBBLE, v.getBlock(0, 0, 0));

        assertTrue(h.undo(v));
        assertEquals("First", h.peekUndoName());
        assertEquals("Second", h.peekRedoName());
        assertTrue(h.undo(v));
        // Two writes to one cell undo back to the state before the first.
        assertSame(AIR, v.getBlock(0, 0, 0));
        // With both actions undone, a further undo reports false and changes nothing.
        assertFalse(h.undo(v));

        // Redo reapplies only First, the older action. Cell 0 returns to COBBLE, while cell 1
        // stays AIR until a second redo.
        assertTrue(h.redo(v));
        assertSame(COBBLE, v.getBlock(0, 0, 0));
        assertSame(AIR, v.getBlock(1, 0, 0));

        HistoryManager.VoxelAction third = new HistoryManager.VoxelAction("Third");
        edit(v, third, 2, STONE);
        h.pushAction(third);
        // Pushing Third after an undo cleared the pending redo of Second.
        assertNull(h.peekRedoName());
        assertFalse(h.redo(v));
    }

    @Test
    void anEditThatChangedNothingLeavesNoStep() {
        HistoryManager h = new HistoryManager();
        HistoryManager.VoxelAction same = new HistoryManager.VoxelAction("Same");
        same.addDelta(0, 0, 0, STONE, STONE);
        // Neither delta changes anything: STONE over STONE, and AIR with a null new state. The
        // action counts as empty, and pushing it adds no undo step.
        same.addDelta(1, 0, 0, AIR, null);
        assertTrue(same.isEmpty());
        h.pushAction(same);
        assertNull(h.peekUndoName());
        assertFalse(h.undo(new VoxelVolume(2, 2, 2)));
    }
}
