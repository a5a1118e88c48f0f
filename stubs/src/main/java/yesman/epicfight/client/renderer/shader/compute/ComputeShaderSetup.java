/* Stand-in for Epic Fight's ComputeShaderSetup: gives a shader the frame's default matrices. */
package yesman.epicfight.client.renderer.shader.compute;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public final class ComputeShaderSetup {
    private ComputeShaderSetup() {
    }

    public static void setShaderDefaultUniforms(Matrix4f modelView, ShaderInstance shader, VertexFormat.Mode mode, Window window) {
        shader.m_173356_("ModelViewMat").m_5679_(modelView);
        shader.m_173356_("ProjMat").m_5679_(RenderSystem.getProjectionMatrix());
    }
}
