// Stands in for Fabric API's PayloadTypeRegistry (1.21), with only the members the mod and the networking stand-in use.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The payload types of one direction of the play phase: id to codec. */
public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");

    private final String side;
    private final Map<class_2960, class_8710.class_9155<? super B, ? extends class_8710>> types = new HashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    /** Registers a payload type; an id can be registered only once per direction. */
    public synchronized <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (types.containsKey(id.comp_2242())) {
            throw new IllegalArgumentException(String.format("Packet type %s is already registered for %s!", id, side));
        }
        class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(codec);
        types.put(id.comp_2242(), type);
        return type;
    }

    /** The registered type of an id, or null. */
    public synchronized class_8710.class_9155<? super B, ? extends class_8710> get(class_2960 id) {
        return types.get(id);
    }
}
