/* Stand-in for Minecraft's Zombie: the plain hostile mob the host can spawn. */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private static final EntityType<Zombie> ZOMBIE = new EntityType<>(Zombie::new, "zombie");

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public Zombie(Level level) {
        this(ZOMBIE, level);
    }
}
