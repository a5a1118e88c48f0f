/* Stand-in for Blaze3D's DefaultVertexFormat: the shared elements and vertex layouts the mod names. */
package com.mojang.blaze3d.vertex;

/**
 * The three formats here have no elements, so their vertex size is 0, unlike Minecraft's real
 * layouts.
 */
public final class DefaultVertexFormat {
    /** ELEMENT_POSITION */
    public static final VertexFormatElement f_85804_ = new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.POSITION, 3);
    /** ELEMENT_UV0 */
    public static final VertexFormatElement f_85806_ = new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.UV, 2);
    /** PARTICLE */
    public static final VertexFormat f_85813_ = new VertexFormat("particle");
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    /** POSITION_TEX */
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");

    private DefaultVertexFormat() {
    }
}
