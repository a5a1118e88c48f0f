/* Stand-in for Minecraft's LevelRenderer: a mixin target only (the host draws nothing). */
package net.minecraft.client.renderer;

public class LevelRenderer {
}
