/* Stand-in for Minecraft's GameRenderer: holds the main camera, the light texture and the core shaders the mod draws with, and
   runs a frame: camera and FOV events, the level's entities through their renderers and its stages (nothing is rasterised),
   then the GUI between its events. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** lightTexture */
    public LightTexture m_109154_() {
        return lightTexture;
    }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    /** One frame at this partial tick: the camera follows the player and listeners may turn it, the FOV modifier is asked for,
        the entities are drawn, the level stages are posted with the view (70 degrees times that modifier), then the GUI and an
        open screen. */
    public void render(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn without a player and level, not even an open screen; Minecraft still
        // draws the screen then.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
        mainCamera.setup(minecraft.f_91074_);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick,
                mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.m_90572_(angles.getYaw(), angles.getPitch());
        ComputeFovModifierEvent fov = new ComputeFovModifierEvent(minecraft.f_91074_, 1.0F);
        MinecraftForge.EVENT_BUS.post(fov);
        PoseStack view = new PoseStack();
        view.m_85850_().m_252922_().rotateX((float) Math.toRadians(angles.getPitch())).rotateY((float) Math.toRadians(angles.getYaw() + 180.0F));
        // A fixed 70-degree base; Minecraft starts from the player's FOV option.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0F * fov.getNewFovModifier()),
                (float) minecraft.m_91268_().m_85441_() / minecraft.m_91268_().m_85442_(), 0.05F, 256.0F);
        Frustum frustum = new Frustum(view.m_85850_().m_252922_(), projection);
        Vec3 eye = mainCamera.m_90583_();
        frustum.m_113002_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        EntityRenderDispatcher entities = minecraft.m_91290_();
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(256));
        // Every entity is drawn, with no frustum or distance culling; Minecraft's level renderer
        // skips those out of view.
        for (Entity entity : minecraft.f_91073_.allEntities()) {
            entities.m_114384_(entity, entity.m_20185_() - eye.f_82479_, entity.m_20186_() - eye.f_82480_, entity.m_20189_() - eye.f_82481_,
                    entity.m_146908_(), partialTick, new PoseStack(), buffers, entities.m_114394_(entity, partialTick));
        }
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, view, projection, partialTick, mainCamera, frustum));
        }
        GuiGraphics graphics = new GuiGraphics();
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, partialTick))) {
            minecraft.f_91065_.render(graphics, partialTick);
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
        }
        if (minecraft.f_91080_ != null) {
            // Only the Post event is sent and the screen itself is not drawn; Minecraft also posts
            // Pre, which can cancel the draw.
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.f_91080_, graphics, partialTick));
        }
    }
}
