// Stands in for Fabric Loader's ClientModInitializer, with only the members the mod uses.
package net.fabricmc.api;

/** A "client" entrypoint of fabric.mod.json, run once when the client starts. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
