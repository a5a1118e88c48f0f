/* Stand-in for Blaze3D's PoseStack: a type in a mixin target's signature. */
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
