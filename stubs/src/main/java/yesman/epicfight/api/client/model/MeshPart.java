/* Stand-in for Epic Fight's MeshPart: a part's corners (three per triangle), its hidden flag and vanilla part transform. */
package yesman.epicfight.api.client.model;

import java.util.List;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class MeshPart {
    private final List<VertexBuilder> vertices;
    private final OpenMatrix4f vanillaPartTransform;
    private boolean hidden;

    public MeshPart(List<VertexBuilder> vertices, OpenMatrix4f vanillaPartTransform) {
        this.vertices = vertices;
        this.vanillaPartTransform = vanillaPartTransform;
    }

    public List<VertexBuilder> getVertices() {
        return vertices;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public OpenMatrix4f getVanillaPartTransform() {
        return vanillaPartTransform;
    }
}
