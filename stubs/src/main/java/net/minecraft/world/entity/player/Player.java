/* Stand-in for Minecraft's Player: a living entity with a game profile. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> PLAYER_TYPE = new EntityType<>(null, "player");
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile profile) {
        super(PLAYER_TYPE, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** isCreative */
    public abstract boolean m_7500_();

    /** displayClientMessage (chat, or the action bar when actionBar is true) */
    public abstract void m_5661_(Component message, boolean actionBar);
}
