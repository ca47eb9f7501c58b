// Stands in for the game's CustomPayload (1.21), with only the members the mod and the networking stand-in use.
package net.minecraft;

/** A custom play payload; its id names the channel. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Id: the channel name of a payload type. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        public class_9154 {
            if (comp_2242 == null) throw new NullPointerException("id");
        }

        @Override
        public String toString() {
            return comp_2242.toString();
        }
    }

    /** Type: the codec that writes and reads a payload type. */
    record class_9155<B, T extends class_8710>(class_9139<B, T> comp_2244) {
    }
}
