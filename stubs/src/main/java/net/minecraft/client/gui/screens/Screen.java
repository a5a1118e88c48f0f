/* Stand-in for Minecraft's Screen: an open GUI screen. */
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
