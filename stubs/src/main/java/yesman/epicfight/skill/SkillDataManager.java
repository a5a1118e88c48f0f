/* Stand-in for Epic Fight's SkillDataManager: a container's values of the data keys its skill holds; a synced write also reaches the other side's container. */
package yesman.epicfight.skill;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillDataManager {
    private final SkillContainer container;
    private final Map<SkillDataKey<?>, Object> values = new HashMap<>();

    SkillDataManager(SkillContainer container) {
        this.container = container;
    }

    public boolean hasData(SkillDataKey<?> key) {
        return key.isHeldBy(container.getSkill());
    }

    /** The value, its default until set, or null for a key the skill does not hold. */
    @SuppressWarnings("unchecked")
    public <T> T getDataValue(SkillDataKey<T> key) {
        return hasData(key) ? (T) values.getOrDefault(key, key.defaultValue()) : null;
    }

    public <T> void setData(SkillDataKey<T> key, T value) {
        if (hasData(key)) {
            values.put(key, value);
        }
    }

    /** Sets it here and, on the next tick of the other side, in the same slot of that side's copy of the player. */
    public <T> void setDataSync(SkillDataKey<T> key, T value) {
        setData(key, value);
        SkillSlots slot = container.getSlot();
        if (container.getExecutor().isLogicalClient()) {
            var listener = Minecraft.m_91087_().m_91403_();
            if (listener != null) {
                ServerPlayer sender = listener.serverPlayer();
                listener.m_104910_().sendToRemote(() -> setOn(sender, slot, key, value));
            }
        } else if (container.getExecutor().getOriginal() instanceof ServerPlayer player && player.f_8906_ != null) {
            player.f_8906_.f_9742_.sendToRemote(() -> setOn(Minecraft.m_91087_().f_91074_, slot, key, value));
        }
    }

    private static <T> void setOn(Player player, SkillSlots slot, SkillDataKey<T> key, T value) {
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        if (patch != null) {
            patch.getSkill(slot).getDataManager().setData(key, value);
        }
    }
}
