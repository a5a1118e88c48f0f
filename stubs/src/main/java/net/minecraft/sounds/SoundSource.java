/* Stand-in for Minecraft's SoundSource: the volume categories the mod uses. */
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
