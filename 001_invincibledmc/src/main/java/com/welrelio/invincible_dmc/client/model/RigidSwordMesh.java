/*
 * Recognises skinned meshes that have one part with every vertex bound to a single joint at full
 * weight, and caches one RigidSwordMesh per mesh instance, including negative results. capture
 * builds one joint transform and applies it to every position and normal. It stores each result in
 * two spaces, the base pose and the inflated shell pose, in a pooled Frame. Frame.draw then
 * streams the triangles to a VertexConsumer in stored order. captureGpu lazily builds a
 * GpuRigidSwordMesh from the same arrays. clearCache invalidates every entry and closes the GPU
 * resources, so it must run on the render thread.
 */
package com.welrelio.invincible_dmc.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector4f;

import yesman.epicfight.api.client.model.MeshPart;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.VertexBuilder;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;

/**
 * Caches one CPU-transformed rigid sword part bound to a single joint.
 */
public final class RigidSwordMesh {
    /**
     * Keys are compared by identity. Optional.empty records a mesh that create rejected, so the
     * checks are not run again for it.
     */
    private static final Map<SkinnedMesh, Optional<RigidSwordMesh>> CACHE = new IdentityHashMap<>();
    private static final int MAX_POOLED_FRAMES = 64;

    /**
     * positions and normals hold flat xyz triples read from the source mesh, and uvs holds uv
     * pairs.
     */
    final float[] positions;
    final float[] normals;
    final float[] uvs;
    final MeshPart part;
    private final int joint;

    /**
     * Holds three entries per vertex: array offsets rather than element numbers into positions,
     * normals and uvs, already multiplied by 3, 3 and 2.
     */
    final int[] indices;
    private final ArrayDeque<Frame> available = new ArrayDeque<>();
    /**
     * clearCache sets this to false. After that, capture returns null and closed frames are no
     * longer pooled.
     */
    private boolean valid = true;
    /**
     * After a failed upload the GPU path is not retried for this instance. clearCache discards the
     * instance, which ends that.
     */
    private boolean gpuUnavailable;
    @Nullable
    private GpuRigidSwordMesh gpuMesh;

    private RigidSwordMesh(SkinnedMesh mesh, int joint) {
        this.positions = mesh.positions();
        this.normals = mesh.normals();
        this.uvs = mesh.uvs();
        // create has already ensured that the mesh has exactly one part.
        this.part = mesh.getAllParts().iterator().next();
        this.joint = joint;
        this.indices = new int[this.part.getVertices().size() * 3];
        int i = 0;
        for (VertexBuilder v : this.part.getVertices()) {
            // For example, a vertex with position 5, normal 2 and uv 7 stores 15, 6 and 14.
            this.indices[i++] = v.position * 3;
            this.indices[i++] = v.normal * 3;
            this.indices[i++] = v.uv * 2;
        }
    }

    public static @Nullable RigidSwordMesh get(SkinnedMesh mesh) {
        // computeIfAbsent stores an empty Optional when create returns null, so later lookups
        // return null without rechecking.
        return CACHE.computeIfAbsent(mesh, source -> Optional.ofNullable(create(source))).orElse(null);
    }

    private static @Nullable RigidSwordMesh create(SkinnedMesh mesh) {
        // Only the exact SkinnedMesh class is accepted, with a single part and no soft-body info.
        if (mesh.getClass() != SkinnedMesh.class || mesh.getAllParts().size() != 1 || mesh.getSoftBodySimulationInfo() != null) {
            return null;
        }
        int[] counts = mesh.affectingJointCounts();
        // There must be one joint count per position. For example, 40 counts require 120 position
        // floats.
        if (counts.length == 0 || counts.length * 3 != mesh.positions().length) {
            return null;
        }
        int joint = -1;
        for (int i = 0; i < counts.length; i++) {
            // The mesh is rejected if any vertex has other than one influence, a negative joint, a
            // joint different from the earlier ones, or a weight other than exactly 1.0.
            if (counts[i] != 1) {
                return null;
            }
            int candidate = mesh.affectingJointIndices()[i][0];
            if (candidate < 0 || (joint >= 0 && candidate != joint)
                    || mesh.weights()[mesh.affectingWeightIndices()[i][0]] != 1.0F) {
                return null;
            }
            joint = candidate;
        }
        return new RigidSwordMesh(mesh, joint);
    }

    public static void clearCache() {
        // Each entry is invalidated before the map is cleared, so frames still held elsewhere stop
        // returning to the pool.
        for (Optional<RigidSwordMesh> mesh : CACHE.values()) {
            mesh.ifPresent(cached -> {
                cached.valid = false;
                cached.available.clear();
                if (cached.gpuMesh != null) {
                    cached.gpuMesh.close();
                }
            });
        }
        CACHE.clear();
    }

    public @Nullable GpuRigidSwordMesh.Frame captureGpu(PoseStack.Pose base, PoseStack.Pose inflated,
                                                       Armature armature, OpenMatrix4f[] poses) {
        // A null result tells the caller to use capture and the CPU path instead.
        if (!this.valid || this.gpuUnavailable || !GpuRigidSwordMesh.shadersReady()) return null;
        if (this.gpuMesh == null) {
            try {
                this.gpuMesh = new GpuRigidSwordMesh(this);
            } catch (RuntimeException exception) {
                // A failed upload disables the GPU path for this instance only.
                this.gpuUnavailable = true;
                LogUtils.getLogger().warn("Summoned sword static mesh upload failed; using CPU rendering until reload", exception);
                return null;
            }
        }
        return this.gpuMesh.capture(base, inflated, armature, poses);
    }

    boolean copyTransform(OpenMatrix4f target, Armature armature, OpenMatrix4f[] poses) {
        // The guards match capture's: a joint past the end of poses, a null pose, or a joint
        // missing from the armature. Any of these returns false and leaves target untouched.
        if (!this.valid || this.joint >= poses.length || poses[this.joint] == null
                || armature.searchJointById(this.joint) == null) return false;
        // The joint pose is combined through mulBack with the joint's to-origin matrix and then,
        // when one exists, with the vanilla part transform.
        target.load(poses[this.joint]).mulBack(armature.searchJointById(this.joint).getToOrigin());
        OpenMatrix4f vanilla = this.part.getVanillaPartTransform();
        if (vanilla != null) {
            target.mulBack(vanilla);
        }
        return true;
    }

    public @Nullable Frame capture(PoseStack.Pose base, PoseStack.Pose inflated, Armature armature, OpenMatrix4f[] poses) {
        if (!this.valid || this.joint >= poses.length || poses[this.joint] == null
                || armature.searchJointById(this.joint) == null) return null;
        Frame frame = this.available.pollFirst();
        if (frame == null) frame = new Frame(this);
        frame.released = false;
        frame.hidden = this.part.isHidden();
        // Hidden frames skip all transform work, and draw returns at once for them.
        if (frame.hidden) return frame;
        OpenMatrix4f transform = frame.transform;
        this.copyTransform(transform, armature, poses);
        Vec4f input = frame.input;
        Vec4f posed = frame.posed;
        Vector4f world = frame.output;
        // Each position is posed once and then multiplied by both pose matrices. This keeps the
        // base and shell arrays at the same offsets as the source.
        for (int i = 0; i < this.positions.length; i += 3) {
            input.set(this.positions[i], this.positions[i + 1], this.positions[i + 2], 1.0F);
            OpenMatrix4f.transform(transform, input, posed);
            world.set(posed.x, posed.y, posed.z, 1.0F).mul(base.m_252922_());
            RigidSwordMesh.store(frame.basePositions, i, world.x, world.y, world.z);
            world.set(posed.x, posed.y, posed.z, 1.0F).mul(inflated.m_252922_());
            RigidSwordMesh.store(frame.shellPositions, i, world.x, world.y, world.z);
        }
        // Normals use the transform with its translation removed, so the w of 1.0 adds no offset.
        // They then go through each pose's normal matrix.
        OpenMatrix4f normalTransform = OpenMatrix4f.removeTranslation(transform, frame.normalTransform);
        Vector3f normal = frame.normal;
        for (int i = 0; i < this.normals.length; i += 3) {
            input.set(this.normals[i], this.normals[i + 1], this.normals[i + 2], 1.0F);
            OpenMatrix4f.transform(normalTransform, input, posed);
            normal.set(posed.x, posed.y, posed.z).mul(base.m_252943_());
            RigidSwordMesh.store(frame.baseNormals, i, normal.x, normal.y, normal.z);
            normal.set(posed.x, posed.y, posed.z).mul(inflated.m_252943_());
            RigidSwordMesh.store(frame.shellNormals, i, normal.x, normal.y, normal.z);
        }
        return frame;
    }

    /**
     * offset is the index of a triple's x component.
     */
    private static void store(float[] values, int offset, float x, float y, float z) {
        values[offset] = x;
        values[offset + 1] = y;
        values[offset + 2] = z;
    }

    public static final class Frame implements AutoCloseable {
        private final RigidSwordMesh mesh;
        /**
         * These arrays match the source lengths, so the premultiplied offsets in indices address
         * them directly.
         */
        private final float[] basePositions;
        private final float[] shellPositions;
        private final float[] baseNormals;
        private final float[] shellNormals;
        private final OpenMatrix4f transform = new OpenMatrix4f();
        private final OpenMatrix4f normalTransform = new OpenMatrix4f();
        private final Vec4f input = new Vec4f();
        private final Vec4f posed = new Vec4f();
        private final Vector4f output = new Vector4f();
        private final Vector3f normal = new Vector3f();
        private Vector3f[] sortingPoints;
        private boolean hidden;
        private boolean released;

        private Frame(RigidSwordMesh mesh) {
            this.mesh = mesh;
            this.basePositions = new float[mesh.positions.length];
            this.shellPositions = new float[mesh.positions.length];
            this.baseNormals = new float[mesh.normals.length];
            this.shellNormals = new float[mesh.normals.length];
        }

        public void draw(MultiBufferSource buffers, RenderType type, boolean inflated, int light,
                         float red, float green, float blue, float alpha, int overlayCoords) {
            // The consumer is taken for the render type that EpicFightRenderTypes.getTriangulated
            // returns for the given type.
            draw(buffers.m_6299_(EpicFightRenderTypes.getTriangulated(type)),
                    inflated, light, red, green, blue, alpha, overlayCoords);
        }

        public void draw(VertexConsumer consumer, boolean inflated, int light,
                         float red, float green, float blue, float alpha, int overlayCoords) {
            if (this.released) throw new IllegalStateException("Summoned sword frame already released");
            if (this.hidden) return;
            float[] positions = inflated ? this.shellPositions : this.basePositions;
            float[] normals = inflated ? this.shellNormals : this.baseNormals;
            int[] indices = this.mesh.indices;
            float[] uvs = this.mesh.uvs;
            // The loop emits one vertex per index triple with the same color, overlay and light
            // for every vertex. inflated picks the shell arrays or the base arrays.
            for (int i = 0; i < indices.length; i += 3) {
                int p = indices[i];
                int n = indices[i + 1];
                int u = indices[i + 2];
                consumer.m_5954_(positions[p], positions[p + 1], positions[p + 2],
                        red, green, blue, alpha, uvs[u], uvs[u + 1], overlayCoords, light,
                        normals[n], normals[n + 1], normals[n + 2]);
            }
        }

        Vector3f[] baseSortingPoints() {
            // Each triangle takes nine entries, three triples, and a, b and c are the position
            // offsets of its vertices.
            int triangles = this.mesh.indices.length / 9;
            // The points are allocated once per frame object and overwritten on each call, since
            // the triangle count never changes.
            if (this.sortingPoints == null) {
                this.sortingPoints = new Vector3f[triangles];
                for (int i = 0; i < triangles; i++) this.sortingPoints[i] = new Vector3f();
            }
            float[] v = this.basePositions;
            for (int i = 0; i < triangles; i++) {
                int a = this.mesh.indices[i * 9], b = this.mesh.indices[i * 9 + 3], c = this.mesh.indices[i * 9 + 6];
                float ab = edgeLength(v, a, b), bc = edgeLength(v, b, c), ca = edgeLength(v, c, a);
                // The sort point is the midpoint of the longest edge, and ties keep the earlier
                // edge. For example, edge lengths 2, 3 and 3 pick bc.
                int first = a, second = b;
                float longest = ab;
                if (bc > longest) {
                    first = b;
                    second = c;
                    longest = bc;
                }
                if (ca > longest) {
                    first = c;
                    second = a;
                }
                this.sortingPoints[i].set((v[first] + v[second]) * 0.5F,
                        (v[first + 1] + v[second + 1]) * 0.5F,
                        (v[first + 2] + v[second + 2]) * 0.5F);
            }
            return this.sortingPoints;
        }

        private static float edgeLength(float[] v, int from, int to) {
            float dx = v[to] - v[from], dy = v[to + 1] - v[from + 1], dz = v[to + 2] - v[from + 2];
            return Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        }

        @Override
        public void close() {
            if (this.released) return;
            this.released = true;
            // The frame returns to the pool only while the mesh is valid and the pool holds fewer
            // than 64 frames.
            if (this.mesh.valid && this.mesh.available.size() < MAX_POOLED_FRAMES) {
                this.mesh.available.addLast(this);
            }
        }
    }
}
