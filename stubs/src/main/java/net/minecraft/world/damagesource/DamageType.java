/* Stand-in for Minecraft's DamageType: the registry type that damage-type tags name. */
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
