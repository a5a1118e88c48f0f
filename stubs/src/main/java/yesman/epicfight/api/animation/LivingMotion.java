/* Stand-in for Epic Fight's LivingMotion: a movement state (idle, walk...) an animator maps to a looping animation. */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.ExtendableEnum;

public interface LivingMotion extends ExtendableEnum {
}
