// Stands in for Fabric Loader's ModInitializer: a "main" entrypoint, run before the client ones.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
