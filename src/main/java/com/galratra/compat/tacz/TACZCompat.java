package com.galratra.compat.tacz;

import com.galratra.GalraTraMod;

import net.minecraftforge.fml.ModList;

/**
 * Compatibility layer for TACZ.
 * Automatically enables gun replay features when TACZ is loaded.
 */
public class TACZCompat {

    private static boolean taczLoaded = false;
    private static boolean initialized = false;

    /**
     * Check if TACZ is loaded (cached after first check)
     */
    public static boolean isTACZLoaded() {
        // The first call runs detection, so callers need not call init() beforehand.
        if (!initialized) {
            init();
        }
        return taczLoaded;
    }

    /**
     * Initialize TACZ compatibility
     */
    public static void init() {
        if (initialized) return;
        // This is set before detection, so repeated or re-entrant calls return without registering
        // the handler twice.
        initialized = true;

        taczLoaded = ModList.get().isLoaded("tacz");
        if (taczLoaded) {
            GalraTraMod.LOGGER.info("TACZ detected - enabling gun replay compatibility");
            TACZEventHandler.register();
        } else {
            GalraTraMod.LOGGER.info("TACZ not detected - gun replay features disabled");
        }
    }

    /**
     * Shutdown TACZ compatibility
     */
    public static void shutdown() {
        if (taczLoaded) {
            TACZTracker.clear();
        }
        // The next isTACZLoaded() call runs init() again. TACZEventHandler keeps its own
        // registered flag, so it is not subscribed a second time.
        initialized = false;
    }
}
