// Stand-in for Forge 47's net.minecraftforge.fml.ModLoader (GalraTra test host).
package net.minecraftforge.fml;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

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
            construct(modClass);
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        // Client setup is posted here even without a client and right after common setup, and no
        // other lifecycle event is posted, unlike Forge, which posts FMLClientSetupEvent only on
        // the physical client.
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
}
