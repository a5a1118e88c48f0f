/* Stand-in for Minecraft's MultiBufferSource: a type in a mixin target's signature. */
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
