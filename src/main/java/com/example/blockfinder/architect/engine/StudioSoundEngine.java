/*
 * Turns studio events into non-positional sound instances handed to the client's sound manager.
 * Pitch is scaled per kind of event from the block state's sound group. Every playback first
 * checks one static mute flag shared by all callers.
 */
package com.example.blockfinder.architect.engine;

import net.minecraft.class_1109;
import net.minecraft.class_2246;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * The studio's sounds, played as interface sounds through the game's sound manager so they are
 * heard inside the screen, away from any world position. Block sounds come from the block's own
 * sound group. The mute (the studio's speaker button) silences all of them and lasts until it is
 * toggled again, also across reopening the studio.
 */
public final class StudioSoundEngine {
    /** Placing and breaking play at 0.8 of the group's pitch, as the game does for blocks. */
    private static final float BLOCK_PITCH = 0.8f;
    /** Edits of many voxels sound lower, as one heavier thud. */
    private static final float BULK_PITCH = 0.68f;
    /** Repainting taps the block at a brighter pitch than placing it, a little lower in bulk. */
    private static final float PAINT_PITCH = 1.25f;
    private static final float PAINT_BULK_PITCH = 1.05f;

    /**
     * Static, so it lasts as long as the class stays loaded; it is not saved anywhere.
     */
    private static boolean muted = false;

    private StudioSoundEngine() {
    }

    public static boolean isMuted() {
        return muted;
    }

    public static void toggleMuted() {
        muted = !muted;
    }

    /** The button click, at the given pitch and volume. */
    public static void playTick(float pitch, float volume) {
        if (muted) return;
        // Unlike the block sounds, this one takes its volume from the caller.
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(class_3417.field_15015.comp_349(), pitch, volume));
    }

    /** The place sound of the state's block. */
    public static void playPlace(class_2680 state, boolean bulk) {
        // The sound group is looked up even when muted; only play() checks the flag.
        class_2498 group = soundGroup(state);
        // For a group pitch of 1.0 this plays at 0.8, or at 0.68 in bulk.
        play(group.method_10598(), group.method_10599() * (bulk ? BULK_PITCH : BLOCK_PITCH));
    }

    /** The break sound of the removed block. */
    public static void playBreak(class_2680 state, boolean bulk) {
        class_2498 group = soundGroup(state);
        play(group.method_10595(), group.method_10599() * (bulk ? BULK_PITCH : BLOCK_PITCH));
    }

    /** The hit sound of the new block, for a voxel that changed block without being placed. */
    public static void playPaint(class_2680 state, boolean bulk) {
        class_2498 group = soundGroup(state);
        // For a group pitch of 1.0, a single repaint plays at 1.25 and a bulk repaint at 1.05.
        play(group.method_10596(), group.method_10599() * (bulk ? PAINT_BULK_PITCH : PAINT_PITCH));
    }

    /** A missing state sounds like stone. */
    private static class_2498 soundGroup(class_2680 state) {
        return (state != null ? state : class_2246.field_10340.method_9564()).method_26231();
    }

    private static void play(class_3414 sound, float pitch) {
        if (muted) return;
        // No volume is passed here, so block sounds have no per-call volume, unlike playTick.
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(sound, pitch));
    }
}
