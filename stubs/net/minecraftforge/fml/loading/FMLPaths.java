// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths (GalraTra test host).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;
    private Path absolutePath;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Sets the paths under the game folder and creates the config folder. */
    public static synchronized void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths path : values()) {
            path.absolutePath = gameDir.toAbsolutePath().normalize().resolve(path.relative);
        }
        try {
            Files.createDirectories(CONFIGDIR.absolutePath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path get() {
        return absolutePath;
    }
}
