/* Stand-in for Minecraft's SpriteSet: the frames of a particle. */
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** get(age, lifetime): the frame at age out of lifetime */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
