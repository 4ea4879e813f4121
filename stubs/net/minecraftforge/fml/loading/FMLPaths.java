// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths (GalraTra test host).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private static boolean loaded;
    private final String relative;
    private Path absolutePath;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Sets every path under the game folder (default "run" in the working folder) and creates the config folder. */
    public static synchronized void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths path : values()) {
            path.absolutePath = gameDir.toAbsolutePath().normalize().resolve(path.relative).normalize();
        }
        try {
            Files.createDirectories(CONFIGDIR.absolutePath);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to create the config folder " + CONFIGDIR.absolutePath, e);
        }
        loaded = true;
    }

    public Path get() {
        synchronized (FMLPaths.class) {
            if (!loaded) {
                loadAbsolutePaths(Paths.get("run").toAbsolutePath());
            }
        }
        return absolutePath;
    }
}
