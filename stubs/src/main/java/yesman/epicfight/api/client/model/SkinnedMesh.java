/* Stand-in for Epic Fight's SkinnedMesh: vertex arrays, parts and per-vertex joint weights. Cloth (soft body) data only
   comes from mesh files, which the stand-in does not read, so it is absent. */
package yesman.epicfight.api.client.model;

import java.util.Collection;
import java.util.Map;

public class SkinnedMesh {
    private final float[] positions, normals, uvs, weights;
    private final Map<String, MeshPart> parts;
    private final int[] affectingJointCounts;
    private final int[][] affectingJointIndices, affectingWeightIndices;

    public SkinnedMesh(float[] positions, float[] normals, float[] uvs, Map<String, MeshPart> parts, float[] weights,
                       int[] affectingJointCounts, int[][] affectingJointIndices, int[][] affectingWeightIndices) {
        this.positions = positions;
        this.normals = normals;
        this.uvs = uvs;
        this.parts = parts;
        this.weights = weights;
        this.affectingJointCounts = affectingJointCounts;
        this.affectingJointIndices = affectingJointIndices;
        this.affectingWeightIndices = affectingWeightIndices;
    }

    public float[] positions() {
        return positions;
    }

    public float[] normals() {
        return normals;
    }

    public float[] uvs() {
        return uvs;
    }

    public float[] weights() {
        return weights;
    }

    public Collection<MeshPart> getAllParts() {
        return parts.values();
    }

    public Map<String, Object> getSoftBodySimulationInfo() {
        return null;
    }

    public int[] affectingJointCounts() {
        return affectingJointCounts;
    }

    public int[][] affectingJointIndices() {
        return affectingJointIndices;
    }

    public int[][] affectingWeightIndices() {
        return affectingWeightIndices;
    }
}
