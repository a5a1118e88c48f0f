/* Stand-in for Minecraft's Screen: the open GUI screen (no drawing here). */
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
