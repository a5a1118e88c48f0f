/* Stand-in for Minecraft's DamageType: its message id and the tags the data pack puts it in. */
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;

/**
 * Here the tags are held on the type itself; real damage type tags come from the registry.
 */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
    public DamageType(String msgId) {
        this(msgId, Set.of());
    }
}
