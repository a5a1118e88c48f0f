/* Stand-in for Epic Fight's AnimationEvent: time events fired when playback passes their time, on their side. */
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationEvent {
    public enum Side {
        CLIENT, SERVER, BOTH
    }

    @FunctionalInterface
    public interface E0 {
        void fire(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> self, Object params);
    }

    public static class InTimeEvent {
        private final float time;
        private final E0 event;
        private final Side side;

        private InTimeEvent(float time, E0 event, Side side) {
            this.time = time;
            this.event = event;
            this.side = side;
        }

        public static InTimeEvent create(float time, E0 event, Side side) {
            return new InTimeEvent(time, event, side);
        }

        /** Fires when the playback moved from before the event's time to at or past it, on the event's side. */
        public void executeIfRightSide(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> self, float prevElapsed, float elapsed) {
            boolean client = entitypatch.isLogicalClient();
            if ((side == Side.BOTH || (side == Side.CLIENT) == client) && prevElapsed < time && time <= elapsed) {
                event.fire(entitypatch, self, null);
            }
        }
    }
}
