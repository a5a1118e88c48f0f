/* Stand-in for Blaze3D's Window: the game window (no native window here). */
package com.mojang.blaze3d.platform;

public final class Window {
}
