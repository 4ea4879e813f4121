// Stand-in for TACZ's com.tacz.guns.api.item.gun.FireMode (GalraTra test host).
package com.tacz.guns.api.item.gun;

public enum FireMode {
    AUTO, SEMI, BURST, UNKNOWN
}
