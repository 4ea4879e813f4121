// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.WalkAnimationState (GalraTra test host).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** update(movementSpeed, multiplier): eases the speed towards movementSpeed and advances the limb position. */
    public void m_267566_(float movementSpeed, float multiplier) {
        speedOld = speed;
        // The target is not clamped here, while Minecraft first clamps movementSpeed to 0..1.
        speed += (movementSpeed - speed) * multiplier;
        position += speed;
    }

    /** speed (limb swing amount). */
    public float m_267731_() {
        return speed;
    }

    /** position (limb swing). */
    public float m_267756_() {
        return position;
    }
}
