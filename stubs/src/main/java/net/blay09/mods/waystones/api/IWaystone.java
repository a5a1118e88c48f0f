/* Stand-in for the Waystones mod's waystone: its id, dimension and position. */
package net.blay09.mods.waystones.api;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IWaystone {
    UUID getWaystoneUid();

    ResourceKey<Level> getDimension();

    BlockPos getPos();
}
