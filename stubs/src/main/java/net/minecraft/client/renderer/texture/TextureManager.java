/* Stand-in for Minecraft's TextureManager: passed along to post chains and particle batches (textures are not loaded). */
package net.minecraft.client.renderer.texture;

/**
 * Empty in this stub, unlike Minecraft's TextureManager, which loads and binds textures.
 */
public class TextureManager {
}
