// Stand-in for TACZ's com.tacz.guns.init.ModItems (GalraTra test host).
package com.tacz.guns.init;

import com.tacz.guns.item.ModernKineticGunItem;

/** TACZ's gun item; which gun a stack is comes from its tag (IGun.setGunId). */
public class ModItems {
    public static final ModernKineticGunItem MODERN_KINETIC_GUN = new ModernKineticGunItem();
}
