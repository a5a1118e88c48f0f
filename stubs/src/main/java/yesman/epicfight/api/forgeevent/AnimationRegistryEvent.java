/* Stand-in for Epic Fight's AnimationRegistryEvent: posted on the mod bus while loading; each mod builds its animations through it. */
package yesman.epicfight.api.forgeevent;

import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.api.animation.AnimationManager;

public class AnimationRegistryEvent extends Event {
    public void newBuilder(String namespace, Consumer<AnimationManager.AnimationBuilder> task) {
        task.accept(new AnimationManager.AnimationBuilder(namespace));
    }
}
