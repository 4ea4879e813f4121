// Stand-in for TACZ's com.tacz.guns.api.entity.IGunOperator (GalraTra test host).
package com.tacz.guns.api.entity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

/** The gun state TACZ keeps on every living entity and syncs to clients. */
public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return Operator.of(entity);
    }

    boolean getSynIsAiming();

    float getSynAimingProgress();

    float getSynSprintTime();

    boolean getSynIsCrawl();

    /** Aims (or stops aiming) down the sights; the stand-in reaches full progress at once. */
    void aim(boolean isAim);

    void crawl(boolean isCrawl);
}

final class Operator implements IGunOperator {
    /**
     * State lives in this map keyed by entity, where TACZ keeps it on the entity itself.
     */
    private static final Map<LivingEntity, Operator> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    private final LivingEntity entity;
    private boolean aiming;
    private boolean crawling;

    private Operator(LivingEntity entity) {
        this.entity = entity;
    }

    static Operator of(LivingEntity entity) {
        return ALL.computeIfAbsent(entity, Operator::new);
    }

    @Override
    public boolean getSynIsAiming() {
        return aiming;
    }

    @Override
    public float getSynAimingProgress() {
        return aiming ? 1.0F : 0.0F;
    }

    @Override
    public float getSynSprintTime() {
        return entity.m_20142_() ? 1.0F : 0.0F;
    }

    @Override
    public boolean getSynIsCrawl() {
        return crawling;
    }

    @Override
    public void aim(boolean isAim) {
        aiming = isAim;
    }

    @Override
    public void crawl(boolean isCrawl) {
        crawling = isCrawl;
    }
}
