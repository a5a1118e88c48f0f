/* Stand-in for Epic Fight's CPExecuteSkill: a client's cast request for one skill slot, with the skill's argument bytes. */
package yesman.epicfight.network.client;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class CPExecuteSkill {
    private final SkillSlots slot;
    private final byte[] arguments;

    public CPExecuteSkill(SkillSlots slot, FriendlyByteBuf arguments) {
        this.slot = slot;
        this.arguments = new byte[arguments.readableBytes()];
        arguments.readBytes(this.arguments);
    }

    /** Server side: the sender's container of the slot runs the request. */
    public void handle(ServerPlayer sender) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sender, ServerPlayerPatch.class);
        if (patch != null) {
            patch.getSkill(slot).requestExecute(patch, new FriendlyByteBuf(Unpooled.wrappedBuffer(arguments)));
        }
    }
}
