/* Stand-in for the Waystones mod's placed waystone (the host's part: a waystone block in a level). */
package net.blay09.mods.waystones.core;

import java.util.UUID;
import net.blay09.mods.waystones.api.IWaystone;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record Waystone(UUID getWaystoneUid, ResourceKey<Level> getDimension, BlockPos getPos) implements IWaystone {
}
