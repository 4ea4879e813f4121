// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (GalraTra test host).
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The texts offered to complete an argument. */
public class Suggestions {
    private final List<String> texts;

    Suggestions(List<String> texts) {
        this.texts = texts;
    }

    public List<String> getTexts() {
        return texts;
    }
}
