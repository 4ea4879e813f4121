// Stand-in for Brigadier's com.mojang.brigadier.Message (GalraTra test host).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
