// Stands in for Fabric Loader's FabricLoader, with only the members the mod uses.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

/** The loader's view of the game directories: the launcher's --gameDir and its config folder. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return Instance.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();

    final class Instance implements FabricLoader {
        private static final Instance INSTANCE = new Instance();

        private Instance() {
        }

        @Override
        public Path getGameDir() {
            return Main.gameDir();
        }

        @Override
        public Path getConfigDir() {
            return Main.gameDir().resolve("config");
        }
    }
}
