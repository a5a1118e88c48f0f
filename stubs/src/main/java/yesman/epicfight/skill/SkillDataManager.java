/* Stand-in for Epic Fight's SkillDataManager: a container's skill data by key; a client's setDataSync reaches the server's container of the same slot on its next tick. */
package yesman.epicfight.skill;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class SkillDataManager {
    private final SkillContainer container;
    private final Map<SkillDataKey<?>, Object> data = new HashMap<>();

    SkillDataManager(SkillContainer container) {
        this.container = container;
    }

    /** A new skill in the container: its keys start at their defaults. */
    void reset(Skill skill) {
        data.clear();
        if (skill != null) {
            SkillDataKey.keysFor(skill).forEach(key -> data.put(key, key.defaultValue()));
        }
    }

    public boolean hasData(SkillDataKey<?> key) {
        return data.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataValue(SkillDataKey<T> key) {
        return (T) data.get(key);
    }

    public <T> void setData(SkillDataKey<T> key, T value) {
        if (hasData(key)) {
            data.put(key, value);
        }
    }

    public <T> void setDataSync(SkillDataKey<T> key, T value) {
        setData(key, value);
        var listener = Minecraft.m_91087_().m_91403_();
        if (container.getExecutor().getOriginal() instanceof LocalPlayer && listener != null) {
            ServerPlayerPatch server = EpicFightCapabilities.getEntityPatch(listener.serverPlayer(), ServerPlayerPatch.class);
            SkillSlots slot = container.getSlot();
            listener.m_104910_().sendToRemote(() -> server.getSkill(slot).getDataManager().setData(key, value));
        }
    }
}
