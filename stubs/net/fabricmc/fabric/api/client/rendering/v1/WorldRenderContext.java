// Stands in for Fabric API's WorldRenderContext, with only the members the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

/** What a world-render listener gets: the pose, the camera, the buffers and the frame's tick counter. */
public interface WorldRenderContext {
    class_4587 matrixStack();

    class_4184 camera();

    class_4597 consumers();

    class_9779 tickCounter();
}
