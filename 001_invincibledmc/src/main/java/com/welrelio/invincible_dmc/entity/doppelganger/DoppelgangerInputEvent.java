package com.welrelio.invincible_dmc.entity.doppelganger;

import com.welrelio.invincible_dmc.api.skill.ComboType;

/** A combo input the doppelganger replays at the scheduled tick. */
public record DoppelgangerInputEvent(ComboType type, long scheduledTick) {}
