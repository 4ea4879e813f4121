// Stand-in for Forge 47's net.minecraftforge.fml.ModLoader (GalraTra test host).
package net.minecraftforge.fml;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** The stand-in loader: constructs @Mod classes as Forge does and posts the setup events on the mod bus. */
public final class ModLoader {
    private ModLoader() {
    }

    public static void loadMods(Class<?>... modClasses) {
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) {
                throw new IllegalArgumentException(modClass.getName() + " is not annotated with @Mod");
            }
            ModList.get().addMod(mod.value());
            ModLoadingContext.get().setActiveModId(mod.value());
            construct(modClass);
            registerSubscribers(modClass, mod.value());
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
    }

    private static void construct(Class<?> modClass) {
        try {
            Constructor<?> constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            constructor.newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new RuntimeException("Failed to construct mod " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to construct mod " + modClass.getName(), e);
        }
    }

    /** Registers the @Mod.EventBusSubscriber classes of the mod's package tree, as Forge's annotation scan does. */
    private static void registerSubscribers(Class<?> modClass, String modId) {
        for (String name : classNamesUnder(modClass)) {
            Class<?> type;
            try {
                type = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                subscriber.bus().bus().get().register(type);
            }
        }
    }

    private static List<String> classNamesUnder(Class<?> modClass) {
        List<String> names = new ArrayList<>();
        String packagePath = modClass.getPackageName().replace('.', '/');
        try {
            Path location = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                Path root = location.resolve(packagePath);
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(path -> location.relativize(path).toString().replace('\\', '/'))
                            .filter(path -> path.endsWith(".class"))
                            .forEach(path -> names.add(path.substring(0, path.length() - 6).replace('/', '.')));
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String path = entries.nextElement().getName();
                        if (path.startsWith(packagePath + "/") && path.endsWith(".class")) {
                            names.add(path.substring(0, path.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            names.add(modClass.getName());
        }
        return names;
    }
}
