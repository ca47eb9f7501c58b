// Stands in for Fabric API's Event (fabric-api-base), with only the members the mod and the stand-in game use.
package net.fabricmc.fabric.api.event;

/**
 * A callback list. Listeners are called in registration order through {@link #invoker()}.
 */
public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
