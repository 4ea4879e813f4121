// Stand-in for Forge 47's net.minecraftforge.eventbus.api.EventPriority (GalraTra test host).
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
