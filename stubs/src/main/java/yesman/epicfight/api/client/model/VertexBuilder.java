/* Stand-in for Epic Fight's VertexBuilder: one mesh corner as indices into the position, uv and normal arrays. */
package yesman.epicfight.api.client.model;

public class VertexBuilder {
    public final int position;
    public final int uv;
    public final int normal;

    public VertexBuilder(int position, int uv, int normal) {
        this.position = position;
        this.uv = uv;
        this.normal = normal;
    }
}
