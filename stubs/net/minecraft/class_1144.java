// Stands in for the game's SoundManager, with only the members the mod uses; sounds print as [SOUND] lines.
package net.minecraft;

import net.minecraft.client.main.Main;

public class class_1144 {
    /** play: prints {@code [SOUND] id volume pitch}. */
    public void method_4873(class_1109 sound) {
        Main.print("[SOUND] " + sound.method_4775() + " " + sound.method_4781() + " " + sound.method_4782());
    }
}
