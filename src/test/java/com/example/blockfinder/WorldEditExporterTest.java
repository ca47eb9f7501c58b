/*
 * Checks WorldEditExporter weights: an untouched block reports 1, two increments give 3, and four
 * decrements from 3 stop at 1 instead of reaching -1.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_2246;

import org.junit.jupiter.api.Test;

class WorldEditExporterTest {
    @Test
    void weightsStartAtOneAndNeverDropBelowIt() {
        assertEquals(1, WorldEditExporter.getWeight(class_2246.field_10093));
        WorldEditExporter.incrementWeight(class_2246.field_10093);
        WorldEditExporter.incrementWeight(class_2246.field_10093);
        assertEquals(3, WorldEditExporter.getWeight(class_2246.field_10093));
        for (int i = 0; i < 4; i++) WorldEditExporter.decrementWeight(class_2246.field_10093);
        assertEquals(1, WorldEditExporter.getWeight(class_2246.field_10093));
    }
}
