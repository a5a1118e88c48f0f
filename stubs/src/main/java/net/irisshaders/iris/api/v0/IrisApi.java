/* Stand-in for Iris/Oculus's IrisApi: whether a shader pack is in use and whether its shadow pass is rendering. */
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shaderPackInUse;
    private boolean renderingShadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    /** The player's shader pack choice. */
    public void setShaderPackInUse(boolean value) {
        shaderPackInUse = value;
    }

    /** Set while the pack's shadow pass renders. */
    public void setRenderingShadowPass(boolean value) {
        renderingShadowPass = value;
    }
}
