// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.narration.NarratableEntry (GalraTra test host).
package net.minecraft.client.gui.narration;

/** Marks a GUI element the narrator could read (no narration in this host). */
public interface NarratableEntry {
}
