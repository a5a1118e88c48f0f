/* Stand-in for Minecraft's EntityRenderDispatcher: a mixin target only (the host draws nothing). */
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
