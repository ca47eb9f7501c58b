// Stands in for the game's ClientPlayerInteractionManager, with only the members the mod uses.
package net.minecraft;

/** Inventory actions the client asks the (integrated) server to do for the player. */
public class class_636 {
    private final class_310 client;

    public class_636(class_310 client) {
        this.client = client;
    }

    /**
     * clickCreativeStack: in creative, puts the stack in a player-screen slot (9-35 the main
     * inventory, 36-44 the hotbar); other players and slots are left alone, as the server does.
     */
    public void method_2909(class_1799 stack, int slotId) {
        class_746 player = client.field_1724;
        if (player == null || !player.method_7337()) {
            return;
        }
        // Sets the slot directly instead of sending a packet. Slots 1-8 and 45, which the game's
        // server also fills, are ignored here.
        if (slotId >= 36 && slotId <= 44) {
            player.method_31548().method_5447(slotId - 36, stack);
        } else if (slotId >= 9 && slotId <= 35) {
            player.method_31548().method_5447(slotId, stack);
        }
    }

    /** pickFromInventory: swaps an inventory slot into the selected hotbar slot. */
    public void method_2916(int slot) {
        class_746 player = client.field_1724;
        if (player != null) {
            player.method_31548().method_7367(slot);
        }
    }
}
