/*
 * Checks RigidSwordMesh, which takes a SkinnedMesh whose every vertex is bound fully to the tool
 * joint, poses it on the CPU from the joint matrices and writes triangles. The tests build small
 * one-triangle meshes on a two-joint armature and capture a Frame from a base pose, an inflated
 * pose and the joint poses. The frame is then drawn either through a RenderType lookup or straight
 * into a buffer. get caches its result per source mesh and returns null for any mesh that is not a
 * single-part rigid one. Frames are handed back on close and reused by later captures.
 */
package com.welrelio.invincible_dmc.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.client.model.MeshPart;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.VertexBuilder;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

class RigidSwordMeshTest {
    /**
     * A unit up vector, used both to bind the tool joint and to pose it.
     */
    private static final Vec3f Y = new Vec3f(0.0F, 1.0F, 0.0F);
    private static Armature armature;

    @BeforeAll
    static void boot() {
        Main.start();
        // Root (id 0) with the tool joint (id 1) bound one block up.
        Joint root = new Joint("Root", 0, new OpenMatrix4f());
        // The tool joint's bind matrix sits one block up, so posing first moves each vertex back
        // down by that offset.
        root.addSubJoints(new Joint("Tool", 1, new OpenMatrix4f().translate(Y)));
        armature = new Armature(root);
    }

    /** One triangle on joint 1 at weight 1.0 but for its second vertex's joint ids j and weight indices w into {1.0, 0.5}. */
    private static SkinnedMesh triangle(int parts, int[] j, int[] w) {
        Map<String, MeshPart> partMap = new HashMap<>();
        for (int i = 0; i < parts; i++) {
            partMap.put("part" + i, new MeshPart(List.of(new VertexBuilder(0, 0, 0), new VertexBuilder(1, 1, 0), new VertexBuilder(2, 2, 0)), null));
        }
        return new SkinnedMesh(new float[] {1, 1, 0, 0, 2, 0, 0, 1, 1}, new float[] {1, 0, 0}, new float[] {0, 0, 1, 0, 1, 1},
                partMap, new float[] {1.0F, 0.5F}, new int[] {1, j.length, 1}, new int[][] {{1}, j, {1}}, new int[][] {{0}, w, {0}});
    }

    private static SkinnedMesh rigid() {
        // Joint 1 at weight index 0 (1.0) on every vertex, the only shape the rigid path accepts.
        return triangle(1, new int[] {1}, new int[] {0});
    }

    /** Tool joint posed one block up and turned 90 degrees about Y. */
    private static OpenMatrix4f[] poses() {
        // Index 0 is the root at identity; index 1 is the tool joint, which needs a second entry.
        return new OpenMatrix4f[] {new OpenMatrix4f(), new OpenMatrix4f().translate(Y).rotate((float) Math.toRadians(90.0D), Y)};
    }

    private static List<Double> round(double x, double y, double z) {
        // Rounding to four decimals removes the float error left by the 90-degree rotation.
        return List.of(Math.round(x * 1.0E4D) / 1.0E4D, Math.round(y * 1.0E4D) / 1.0E4D, Math.round(z * 1.0E4D) / 1.0E4D);
    }

    @Test
    void aRigidMeshIsPosedOnTheCpuAndDrawnAsTriangles() {
        RigidSwordMesh mesh = RigidSwordMesh.get(rigid());
        PoseStack.Pose base = new PoseStack().m_85850_();
        // Drawing with false uses the base pose (moved 10 along x); drawing with true uses the
        // inflated pose (scaled by 2).
        base.m_252922_().translate(10.0F, 0.0F, 0.0F);
        PoseStack.Pose inflated = new PoseStack().m_85850_();
        inflated.m_252922_().scale(2.0F);

        RigidSwordMesh.Frame frame = mesh.capture(base, inflated, armature, poses());
        Map<RenderType, BufferBuilder> buffers = new HashMap<>();
        // The caller asks for a QUADS entity type, but the single buffer the lookup creates
        // belongs to a TRIANGLES type.
        frame.draw(type -> buffers.computeIfAbsent(type, t -> new BufferBuilder(64)),
                new RenderType("entity_translucent", VertexFormat.Mode.QUADS), false, 240, 1.0F, 0.5F, 0.25F, 1.0F, 655360);
        RenderType used = buffers.keySet().iterator().next();
        assertEquals(VertexFormat.Mode.TRIANGLES, used.m_173186_());
        List<BufferBuilder.Vertex> drawn = buffers.get(used).vertices();
        // (1, 1, 0): unbound to (1, 0, 0), turned to (0, 0, -1), raised to (0, 1, -1), then moved 10 along x.
        BufferBuilder.Vertex first = drawn.get(0);
        assertEquals(List.of(10.0D, 1.0D, -1.0D), round(first.x, first.y, first.z));
        assertEquals(List.of(0.0D, 0.0D, -1.0D), round(first.normalX, first.normalY, first.normalZ));
        assertEquals(List.of(1.0F, 0.5F, 0.25F, 1.0F, 0.0F, 0.0F), List.of(first.red, first.green, first.blue, first.alpha, first.u, first.v));
        // Light 240 and overlay 655360 reach the vertex unchanged.
        assertEquals(List.of(240, 655360), List.of(first.light, first.overlay));
        // The third vertex (0, 1, 1) becomes (0, 0, 1) when unbound, (1, 0, 0) when turned, (1, 1,
        // 0) when raised, and (11, 1, 0) after the base move.
        assertEquals(List.of(11.0D, 1.0D, 0.0D), round(drawn.get(2).x, drawn.get(2).y, drawn.get(2).z));

        BufferBuilder shell = new BufferBuilder(64);
        frame.draw(shell, true, 240, 1.0F, 1.0F, 1.0F, 1.0F, 0);
        BufferBuilder.Vertex scaled = shell.vertices().get(0);
        // Under the inflated pose the posed point (0, 1, −1) doubles to (0, 2, −2), with no x
        // move.
        assertEquals(List.of(0.0D, 2.0D, -2.0D), round(scaled.x, scaled.y, scaled.z));
        // After close the frame goes back to the pool, and drawing it throws
        // IllegalStateException, as the next test shows.
        frame.close();
    }

    @Test
    void onlyRigidSinglePartMeshesAreAcceptedAndTheirFramesArePooled() {
        SkinnedMesh source = rigid();
        RigidSwordMesh mesh = RigidSwordMesh.get(source);
        assertSame(mesh, RigidSwordMesh.get(source));
        // Each of these is rejected: two parts, weight 0.5, binding to joint 0, two joints on one
        // vertex, and a SkinnedMesh subclass carrying the same data.
        assertNull(RigidSwordMesh.get(triangle(2, new int[] {1}, new int[] {0})));
        assertNull(RigidSwordMesh.get(triangle(1, new int[] {1}, new int[] {1})));
        assertNull(RigidSwordMesh.get(triangle(1, new int[] {0}, new int[] {0})));
        assertNull(RigidSwordMesh.get(triangle(1, new int[] {1, 0}, new int[] {0, 0})));
        assertNull(RigidSwordMesh.get(new SkinnedMesh(source.positions(), source.normals(), source.uvs(), Map.of("p", source.getAllParts().iterator().next()),
                source.weights(), source.affectingJointCounts(), source.affectingJointIndices(), source.affectingWeightIndices()) { }));

        PoseStack.Pose pose = new PoseStack().m_85850_();
        // A single pose has no entry for joint 1, so no frame is made.
        assertNull(mesh.capture(pose, pose, armature, new OpenMatrix4f[] {new OpenMatrix4f()}));
        RigidSwordMesh.Frame frame = mesh.capture(pose, pose, armature, poses());
        frame.close();
        BufferBuilder buffer = new BufferBuilder(64);
        assertThrows(IllegalStateException.class, () -> frame.draw(buffer, false, 0, 1.0F, 1.0F, 1.0F, 1.0F, 0));
        // Hiding the only part still yields the pooled frame, which now writes no vertices.
        source.getAllParts().iterator().next().setHidden(true);
        RigidSwordMesh.Frame hidden = mesh.capture(pose, pose, armature, poses());
        assertSame(frame, hidden);
        hidden.draw(buffer, false, 0, 1.0F, 1.0F, 1.0F, 1.0F, 0);
        assertTrue(buffer.vertices().isEmpty());
    }
}
