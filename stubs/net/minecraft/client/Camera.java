// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera (GalraTra test host).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The camera; it follows the client's player on each client tick. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public Vec3 m_90583_() {
        return position;
    }

    void setPosition(Vec3 position) {
        this.position = position;
    }
}
