// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus (GalraTra test host).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the @SubscribeEvent instance methods of an object. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Posts the event to every listener that accepts it; true when it ends cancelled. */
    boolean post(Event event);
}
