/* Stand-in for Minecraft's Screen: an open GUI screen (only its presence matters here). */
package net.minecraft.client.gui.screens;

/**
 * Empty, with none of Screen's members.
 */
public abstract class Screen {
}
