/* Stand-in for Epic Fight's EpicFightRenderTypes: the triangle-mode copy of a render type, one per type. */
package yesman.epicfight.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.client.renderer.RenderType;

public final class EpicFightRenderTypes {
    private static final Map<RenderType, RenderType> TRIANGULATED = new IdentityHashMap<>();

    private EpicFightRenderTypes() {
    }

    public static RenderType getTriangulated(RenderType type) {
        return type.m_173186_() == VertexFormat.Mode.TRIANGLES ? type
                : TRIANGULATED.computeIfAbsent(type, t -> new RenderType(t.toString() + "_triangulated", VertexFormat.Mode.TRIANGLES));
    }
}
