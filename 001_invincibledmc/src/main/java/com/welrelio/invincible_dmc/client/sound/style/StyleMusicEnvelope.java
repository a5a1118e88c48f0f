/*
 * Smooths a music volume level once per tick. During combat it steps toward full or a low unranked
 * level. Afterwards it fades from the last combat level to zero over the end fade's seconds, eased
 * by its curve, or linearly over a default the caller passes in.
 */
package com.welrelio.invincible_dmc.client.sound.style;

public final class StyleMusicEnvelope {
	private static final double UNRANKED_LEVEL = 0.15;

	private final StyleMusicDefinition.EndFade endFade;
	private double level;
	private double fadeOrigin;
	private double fadeProgress;

	public StyleMusicEnvelope(StyleMusicDefinition.EndFade endFade) {
		this.endFade = endFade;
	}

	public boolean finished() {
		return level <= 0.0 && (endFade == null || fadeProgress >= 1.0);
	}

	public float tick(boolean combatActive, boolean ranked, double defaultFadeSeconds) {
		if (combatActive) {
			double target = ranked ? 1.0 : UNRANKED_LEVEL;
			level = level < target ? Math.min(target, level + 0.10) : Math.max(target, level - 0.17);
			fadeProgress = 0.0;
			fadeOrigin = level;
		} else {
			double seconds = endFade == null ? defaultFadeSeconds : endFade.seconds();
			// Twenty ticks per second, so a 2 second fade takes 40 ticks.
			fadeProgress = Math.min(1.0, fadeProgress + 1.0 / (seconds * 20.0));
			if (fadeProgress >= 1.0 - 1.0e-9) {
				fadeProgress = 1.0;
			}
			double eased = endFade == null ? fadeProgress : StyleMusicMixer.ease(fadeProgress, endFade.curve());
			level = fadeOrigin * (1.0 - eased);
		}
		return (float) level;
	}
}
