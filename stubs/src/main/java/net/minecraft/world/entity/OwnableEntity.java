/* Stand-in for Minecraft's OwnableEntity: an entity (a pet) that may have an owner. */
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    /** getOwnerUUID */
    UUID m_21805_();
}
