/*
 * Uploads one rigid sword part once into a static vertex buffer and draws it with custom shaders
 * that apply the joint and pose matrices on the GPU, so the vertices are not re-posed on the CPU
 * for each draw. registerShaders checks the shader sources against stored SHA-256 digests, then
 * builds both shader programs, and shadersReady gates the GPU path. capture fills a pooled Frame
 * with matrices. It also captures a CPU frame from RigidSwordMesh, whose base positions are used
 * to sort triangles for the base pass and can be handed off for bloom. The mesh must be created
 * and closed on the render thread, and closed frames return to a pool of at most 64.
 */
package com.welrelio.invincible_dmc.client.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.hash.Hashing;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.shader.compute.ComputeShaderSetup;

/**
 * OpenGL objects and shader contracts for one static rigid sword part.
 */
public final class GpuRigidSwordMesh implements AutoCloseable {
    /**
     * The vertex layout the GPU shaders read is the unposed position, the texture coordinate and
     * the unposed normal as three floats. The constructor writes vertices in this same layout.
     */
    private static final VertexFormat FORMAT = new VertexFormat(ImmutableMap.of(
            "RawPosition", DefaultVertexFormat.f_85804_,
            "UV0", DefaultVertexFormat.f_85806_,
            "RawNormal", new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.NORMAL, 3)));

    /**
     * Index 0 is drawn with the shell matrix and without sorting, and index 1 is drawn with the
     * base matrix and sorted triangles. The digests for each shader's .vsh and .json are at the
     * same index in SOURCE_HASHES.
     */
    private static final String[] NAMES = {"summoned_sword_turbulence", "summoned_sword_base"};
    private static final String[][] SOURCE_HASHES = {
            {"69a799578d899061056cefa2cc9491a153bd3b3320b958fd36662d8ccbb73e61",
                    "33b78fc50ff7cc5bb66e8f59cbf5127a5ea6d2a96a34c76f2ea4f7dfc178eed9"},
            {"a0c74879d941dfec7c6dabaddd2ebd8dce39d74c71a861c643e845becaba5342",
                    "5f8e18079909c742c76e32de046f683286f4d865c5f9c49611b2831ab30423eb"}};
    /**
     * Only the registration callbacks fill this array. If validation fails it stays all null, so
     * shadersReady stays false.
     */
    private static final ShaderInstance[] SHADERS = new ShaderInstance[NAMES.length];

    private final RigidSwordMesh mesh;
    private final VertexBuffer buffer;
    private final IntBuffer sortedIndices;
    /**
     * This stays -1 until the GL buffer exists, so the constructor's failure path knows whether
     * there is anything to delete.
     */
    private int sortedIndexBuffer = -1;
    /**
     * This is the element buffer the vertex buffer had bound after upload. It is rebound after
     * every draw so later draws of that buffer use it again.
     */
    private int sequentialIndexBuffer;
    /**
     * Holds released frames for capture to reuse, which avoids allocating new matrices on every
     * frame.
     */
    private final ArrayDeque<Frame> available = new ArrayDeque<>();
    private boolean closed;

    public static void registerShaders(RegisterShadersEvent event) {
        // The array is cleared first so that a failed reload leaves no shader from the previous
        // registration in use.
        Arrays.fill(SHADERS, null);
        ShaderInstance[] created = new ShaderInstance[NAMES.length];
        try {
            // The GPU path only works if the underlying shader sources match the expected contract.
            for (int i = 0; i < NAMES.length; i++) {
                // Index 1 is checked against the vanilla translucent entity shader rather than a
                // shader file in this mod's namespace.
                String prefix = i == 1 ? "minecraft:shaders/core/rendertype_entity_translucent"
                        : "invincible_dmc:shaders/core/" + NAMES[i];
                String[] sources = new String[2];
                for (int p = 0; p < 2; p++) {
                    String path = prefix + (p == 0 ? ".vsh" : ".json");
                    try (InputStream input = event.getResourceProvider().m_215593_(ResourceLocation.parse(path)).m_215507_()) {
                        // Carriage returns are stripped so that the digest does not depend on line
                        // endings.
                        sources[p] = new String(input.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
                    }
                    String hash = Hashing.sha256().hashString(sources[p], StandardCharsets.UTF_8).toString();
                    if (!hash.equals(SOURCE_HASHES[i][p])) {
                        LogUtils.getLogger().info("Summoned sword uses CPU rendering: modified shader contract {}", path);
                        // At this point no shader has been created, so nothing needs closing, and
                        // SHADERS stays null.
                        return;
                    }
                }
            }
            for (int i = 0; i < NAMES.length; i++) {
                created[i] = new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("invincible_dmc", NAMES[i] + "_gpu"), FORMAT);
                // A program that lacks any of these three uniforms is rejected. The other uniforms
                // that draw sets are not checked here.
                if (created[i].m_173348_("JointMat") == null || created[i].m_173348_("ModelMat") == null
                        || created[i].m_173348_("Color") == null) {
                    throw new IOException("Missing static sword shader uniforms: " + NAMES[i]);
                }
            }
        } catch (IOException | RuntimeException exception) {
            // Shaders built before the failure were never handed to the event, so they are closed
            // here.
            for (ShaderInstance shader : created) {
                if (shader != null) {
                    shader.close();
                }
            }
            LogUtils.getLogger().warn("Summoned sword static shaders unavailable; using CPU rendering until reload", exception);
            return;
        }
        for (int i = 0; i < created.length; i++) {
            int index = i;
            // The index is copied to a final local for the lambda. Each callback stores one shader
            // in its slot.
            event.registerShader(created[index], shader -> SHADERS[index] = shader);
        }
    }

    public static boolean shadersReady() {
        return SHADERS[0] != null && SHADERS[1] != null;
    }

    /**
     * Any scale of zero or less, or any scale above 1.5, is left to the CPU path.
     */
    public static boolean supportsGpuBase(float entityScale) {
        return entityScale > 0.0F && entityScale <= 1.5F;
    }

    /**
     * Each triple in mesh.indices becomes one unshared vertex, so indices.length / 3 is the vertex
     * count. For example, 36 entries give 12 vertices, which form 4 triangles.
     */
    GpuRigidSwordMesh(RigidSwordMesh mesh) {
        RenderSystem.assertOnRenderThread();
        this.mesh = mesh;
        // This reserves one int per vertex, which is enough to hold a full reordering of every
        // triangle's three indices.
        this.sortedIndices = MemoryUtil.memAllocInt(mesh.indices.length / 3);
        // The current vertex array and array buffer are saved so that the upload can restore the
        // caller's bindings in finally.
        int previousVertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int previousArrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        this.buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        try {
            BufferBuilder builder = new BufferBuilder(mesh.indices.length / 3 * FORMAT.m_86020_());
            builder.m_166779_(VertexFormat.Mode.TRIANGLES, FORMAT);
            for (int i = 0; i < mesh.indices.length; i += 3) {
                int p = mesh.indices[i];
                int n = mesh.indices[i + 1];
                int uv = mesh.indices[i + 2];
                builder.m_5483_(mesh.positions[p], mesh.positions[p + 1], mesh.positions[p + 2]);
                builder.m_7421_(mesh.uvs[uv], mesh.uvs[uv + 1]);
                // The three normal floats are written at offsets 0, 4 and 8 of the element.
                builder.m_5832_(0, mesh.normals[n]);
                builder.m_5832_(4, mesh.normals[n + 1]);
                builder.m_5832_(8, mesh.normals[n + 2]);
                builder.m_5751_();
                builder.m_5752_();
            }
            buffer.m_85921_();
            buffer.m_231221_(builder.m_231175_());
            // The element buffer left bound after upload is recorded so that draw can restore it
            // after binding the sorted one.
            sequentialIndexBuffer = GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING);
            sortedIndexBuffer = GlStateManager._glGenBuffers();
            GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, sortedIndexBuffer);
            // Storage for the sorted indices is reserved here with no data. Each sorted draw
            // refills it.
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, (long) sortedIndices.capacity() * Integer.BYTES,
                    GL15.GL_DYNAMIC_DRAW);
            GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, sequentialIndexBuffer);
        } catch (RuntimeException exception) {
            // Everything allocated so far is freed before the exception is rethrown, so the caller
            // can turn to the CPU path without holding leftover GL objects.
            buffer.close();
            if (sortedIndexBuffer >= 0) {
                RenderSystem.glDeleteBuffers(sortedIndexBuffer);
            }
            MemoryUtil.memFree(sortedIndices);
            throw exception;
        } finally {
            // The unbinding and restoring run whether the upload succeeds or fails.
            VertexBuffer.m_85931_();
            GlStateManager._glBindVertexArray(previousVertexArray);
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, previousArrayBuffer);
        }
    }

    @Nullable
    Frame capture(PoseStack.Pose base, PoseStack.Pose shell, Armature armature, OpenMatrix4f[] poses) {
        // A closed mesh yields no frames, so the caller falls back to the CPU path.
        if (closed) {
            return null;
        }
        Frame frame = available.pollFirst();
        if (frame == null) {
            frame = new Frame(this);
        }
        // copyTransform fails when the joint index is past poses, when the pose is null, or when
        // the armature lacks the joint.
        if (!mesh.copyTransform(frame.transform, armature, poses)) {
            return null;
        }
        // The CPU frame is needed as well, because its base positions supply the triangle sort
        // points and it can be taken for bloom.
        frame.cpuFrame = mesh.capture(base, shell, armature, poses);
        if (frame.cpuFrame == null) {
            return null;
        }
        frame.released = false;
        frame.hidden = mesh.part.isHidden();
        OpenMatrix4f.exportToMojangMatrix(frame.transform, frame.joint);
        frame.base.set(base.m_252922_());
        frame.shell.set(shell.m_252922_());
        // The inverse of the shell matrix is computed once here, and draw uploads it as
        // InversePoseMat.
        frame.inverseShell.set(shell.m_252922_()).invert();
        frame.baseNormal.set(base.m_252943_());
        return frame;
    }

    @Override
    public void close() {
        // Deleting GL objects requires the render thread. A second call does nothing.
        RenderSystem.assertOnRenderThread();
        if (closed) {
            return;
        }
        closed = true;
        // Pooled frames are dropped here. Frames still held by callers see owner.closed, so they
        // skip drawing and are not pooled.
        available.clear();
        buffer.close();
        RenderSystem.glDeleteBuffers(sortedIndexBuffer);
        MemoryUtil.memFree(sortedIndices);
    }

    public static final class Frame implements AutoCloseable {
        private final GpuRigidSwordMesh owner;
        private final OpenMatrix4f transform = new OpenMatrix4f();
        private final Matrix4f joint = new Matrix4f();
        private final Matrix4f base = new Matrix4f();
        private final Matrix4f shell = new Matrix4f();
        private final Matrix4f inverseShell = new Matrix4f();
        private final Matrix3f baseNormal = new Matrix3f();
        private RigidSwordMesh.Frame cpuFrame;
        private boolean hidden;
        private boolean released;

        private Frame(GpuRigidSwordMesh owner) {
            this.owner = owner;
        }

        public void draw(RenderType type, int shaderIndex, int packedLight, float red, float green, float blue,
                float alpha, int overlayCoords) {
            // Drawing after close fails fast instead of drawing with pooled state that may already
            // belong to another capture.
            if (released) {
                throw new IllegalStateException("Static sword frame already released");
            }
            if (hidden || owner.closed) {
                return;
            }
            ShaderInstance shader = SHADERS[shaderIndex];
            // The render type, the vertex buffer, the shader and the element buffer are all
            // restored in finally, even if a uniform upload throws.
            type.m_110185_();
            owner.buffer.m_85921_();
            try {
                shader.m_173356_("JointMat").m_5679_(joint);
                // The shader at index 0 uses the inflated shell matrix as its model matrix, and
                // the other shader uses the base matrix.
                shader.m_173356_("ModelMat").m_5679_(shaderIndex == 0 ? shell : base);
                shader.m_173356_("NormalMat").m_200759_(baseNormal);
                shader.m_173356_("PoseMat").m_5679_(shell);
                shader.m_173356_("InversePoseMat").m_5679_(inverseShell);
                shader.m_173356_("Color").m_5805_(pack(red), pack(green), pack(blue), pack(alpha));
                // Overlay and light are each split into their low and high 16 bits. For example,
                // packedLight 0x00F000F0 gives 0xF0 and 0xF0.
                shader.m_173356_("UV1").m_142326_((short) overlayCoords, (short) (overlayCoords >> 16));
                shader.m_173356_("UV2").m_142326_((short) packedLight, (short) (packedLight >> 16));
                if (shaderIndex == 0) {
                    // The shell pass draws the triangles in the order they were uploaded.
                    owner.buffer.m_253207_(RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), shader);
                } else {
                    // The sort returns triangle numbers, and each number expands to its three
                    // consecutive vertex indices. For example, triangle 2 becomes 6, 7 and 8.
                    int[] sorted = RenderSystem.getVertexSorting().m_277065_(cpuFrame.baseSortingPoints());
                    owner.sortedIndices.clear();
                    for (int triangle : sorted) {
                        owner.sortedIndices.put(triangle * 3).put(triangle * 3 + 1).put(triangle * 3 + 2);
                    }
                    // flip sets the limit to the number of indices written, so remaining() below
                    // is the index count to draw.
                    owner.sortedIndices.flip();
                    GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, owner.sortedIndexBuffer);
                    GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, owner.sortedIndices, GL15.GL_DYNAMIC_DRAW);
                    ComputeShaderSetup.setShaderDefaultUniforms(RenderSystem.getModelViewMatrix(), shader,
                            VertexFormat.Mode.TRIANGLES, Minecraft.m_91087_().m_91268_());
                    shader.m_173363_();
                    // The draw reads from offset 0 of the sorted element buffer, using the vertex
                    // array bound by the vertex buffer above.
                    GL11.glDrawElements(GL11.GL_TRIANGLES, owner.sortedIndices.remaining(), GL11.GL_UNSIGNED_INT, 0L);
                }
            } finally {
                shader.m_173362_();
                GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, owner.sequentialIndexBuffer);
                VertexBuffer.m_85931_();
                type.m_110188_();
            }
        }

        private static float pack(float value) {
            // The value is cut to 8 bits. For example, 0.5 gives 127/255 ≈ 0.498 and 1.0 gives
            // exactly 1.0. The mask keeps only the low byte, so 1.01 gives 1/255.
            return ((int) (value * 255.0F) & 0xFF) / 255.0F;
        }

        public RigidSwordMesh.Frame takeBloomFrame() {
            // The caller now owns the CPU frame and must close it. This frame's close then skips
            // it.
            RigidSwordMesh.Frame frame = cpuFrame;
            cpuFrame = null;
            return frame;
        }

        @Override
        public void close() {
            if (released) {
                return;
            }
            released = true;
            if (cpuFrame != null) {
                cpuFrame.close();
                cpuFrame = null;
            }
            // A frame is pooled only while its owner is open and the pool holds fewer than 64
            // frames; any other frame is simply dropped.
            if (!owner.closed && owner.available.size() < 64) {
                owner.available.addLast(this);
            }
        }
    }
}
