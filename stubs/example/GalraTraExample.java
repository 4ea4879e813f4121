// The start: does the host's part for GalraTra on the stand-in host (server over a world folder, client,
// mod loading, lifecycle events), then runs each line of standard input as a server console command.
package example;

import com.galratra.GalraTraMod;
import com.tacz.guns.GunMod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

public class GalraTraExample {

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        FMLPaths.loadAbsolutePaths(gameDir);
        Minecraft.m_91087_();
        ModLoader.loadMods(GunMod.class, GalraTraMod.class);

        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
        server.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) {
                server.m_129892_().m_230957_(server.m_129893_(), line.trim());
            }
        }
        server.stop();
    }
}
