/* Stand-in for Blaze3D's BlendMode: the last applied blend mode (made public by the mod's access transformer). */
package com.mojang.blaze3d.shaders;

/**
 * Only the static field is here and nothing assigns it, whereas Minecraft sets it whenever a blend
 * mode is applied.
 */
public class BlendMode {
    /** lastApplied */
    public static BlendMode f_85499_;
}
