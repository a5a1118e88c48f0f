/* Stand-in for Minecraft's EntityType: a factory that builds the entity for a level (used by the host to mirror entities on the client). */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final String name;

    public EntityType(EntityFactory<T> factory, String name) {
        this.factory = factory;
        this.name = name;
    }

    /** create */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    @Override
    public String toString() {
        return name;
    }

    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }
}
