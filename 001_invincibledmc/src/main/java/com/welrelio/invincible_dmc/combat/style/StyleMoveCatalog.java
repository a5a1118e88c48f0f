/*
 * Maps namespaced animation names to style scoring profiles. animation strips the namespace and
 * looks the path up in an immutable table built once; unlisted attack paths get a generic profile,
 * while charging poses and other namespaces get null. basicAttack and the taunt checks let callers
 * score plain melee and projectile hits while keeping taunts and charging out.
 */
package com.welrelio.invincible_dmc.combat.style;

import java.util.HashMap;
import java.util.Map;

public final class StyleMoveCatalog {
    /**
     * Generic profile for unlisted attack paths, returned only by animation's fallback.
     */
    private static final StyleMove FALLBACK =
            new StyleMove("custom_attack", 80, 300, 12, 1, 1);
    public static final StyleMove BASIC_MELEE =
            new StyleMove("basic_melee", 80, 90, 12, 1, 2);
    public static final StyleMove BASIC_PROJECTILE =
            new StyleMove("basic_projectile", 30, 150, 20, 3, 2);
    public static final StyleMove JUDGEMENT_CUT =
            new StyleMove("judgement_cut", 100, 150, 20, 3, 3);
    public static final StyleMove SUMMONED_SWORD =
            new StyleMove("summoned_sword", 40, 180, 30, 6, 1);
    public static final StyleMove HEAVY_RAIN =
            new StyleMove("heavy_rain", 60, 300, 60, 10, 1);
    public static final StyleMove BLAST_SWORD =
            new StyleMove("blast_sword", 180, 240, 30, 2, 2);
    public static final StyleMove STORM_SWORD =
            new StyleMove("storm_sword", 60, 300, 60, 8, 1);
    public static final StyleMove SPIRAL_SWORD =
            new StyleMove("spiral_sword", 45, 300, 80, 10, 2);
    public static final StyleMove SPINE_SWORD =
            new StyleMove("spine_sword", 75, 240, 50, 6, 3);
    public static final StyleMove PROVOCATION_SWORD =
            new StyleMove("provocation_sword", 100, 240, 40, 3, 2);
    public static final StyleMove IMPALE_SWORD =
            new StyleMove("impale_sword", 80, 240, 100, 6, 3);

    /**
     * Declared after the profile constants, so createMoves sees them set rather than null.
     */
    private static final Map<String, StyleMove> MOVES = createMoves();

    private StyleMoveCatalog() {}

    public static StyleMove animation(String animationName) {
        // Only this namespace scores; the path is everything after the first colon.
        if (animationName == null || !animationName.startsWith("invincible_dmc:")) return null;
        String path = animationName.substring(animationName.indexOf(':') + 1);
        var move = MOVES.get(path);
        if (move != null) return move;
        // E.g. invincible_dmc:biped/yamato/attack/yamato_combo_a_1 finds family yamato/combo_a_1
        // with 100 points, an unlisted /attack/ path gets FALLBACK, and one ending _charging gets
        // null.
        return path.contains("/attack/") && !path.endsWith("_charging") ? FALLBACK : null;
    }

    public static boolean isTaunt(String animation) {
        return animation != null && animation.startsWith(
                "invincible_dmc:biped/yamato/provocation/yamato_provocation_");
    }

    public static boolean isAerialTaunt(String animation) {
        return isTaunt(animation) && animation.endsWith("_aerial");
    }

    public static StyleMove basicAttack(String animation, boolean melee, boolean projectile) {
        // Taunts and charging animations never count; projectile wins when both flags are set, and
        // a null animation passes both checks.
        if (isTaunt(animation) || animation != null && animation.endsWith("_charging")) return null;
        return projectile ? BASIC_PROJECTILE : melee ? BASIC_MELEE : null;
    }

    private static Map<String, StyleMove> createMoves() {
        var moves = new HashMap<String, StyleMove>();
        add(moves, "yamato", "combo_a_1", 100, 300, 12, 1);
        add(moves, "yamato", "combo_a_2", 150, 300, 12, 1);
        add(moves, "yamato", "combo_a_3", 50, 300, 16, 2);
        add(moves, "yamato", "combo_a_4", 200, 300, 16, 1);
        add(moves, "yamato", "combo_a_4_sdt", 300, 300, 20, 1);
        add(moves, "yamato", "combo_a_5_sdt", 600, 300, 24, 1);
        add(moves, "yamato", "combo_b_1", 350, 450, 24, 1);
        add(moves, "yamato", "combo_b_2_sdt", 400, 450, 24, 1);
        add(moves, "yamato", "combo_c_start", 30, 300, 12, 1);
        add(moves, "yamato", "combo_c_loop", 30, 300, 50, 15);
        add(moves, "yamato", "combo_c_end", 150, 300, 12, 1);
        add(moves, "yamato", "aerialrave_combo_a_1", 120, 150, 12, 1);
        add(moves, "yamato", "aerialrave_combo_a_2", 90, 150, 12, 1);
        add(moves, "yamato", "aerialrave_combo_a_3", 150, 150, 12, 1);
        add(moves, "yamato", "aerialrave_combo_b_1", 35, 150, 30, 10);
        add(moves, "yamato", "aerialrave_combo_b_2", 150, 150, 12, 1);
        add(moves, "yamato", "rapidslash", 30, 200, 24, 6, "rapidslash_re", "rapidslash_air");
        add(moves, "yamato", "rising_star", 100, 150, 20, 3);
        add(moves, "yamato", "voidslash", 250, 450, 20, 1);
        add(moves, "yamato", "upperslash_1", 150, 300, 16, 1);
        add(moves, "yamato", "upperslash_2", 200, 300, 16, 1);
        add(moves, "yamato", "aerialcleave", 200, 300, 24, 1,
                "aerialcleave_dash", "aerialcleave_dash_a", "aerialcleave_fast");
        add(moves, "yamato", "dodge_counter", 200, 300, 16, 1);
        add(moves, "yamato", "strike", 100, 300, 16, 1);
        add(moves, "yamato", "judgement_cut_end", 600, 900, 60, 1,
                "judgement_cut_end_instant", "judgement_cut_end_dmc3");
        add(moves, "yamato", "execution_all", 400, 600, 60, 1, "execution_dash", "execution_end");

        // All four variants share the one JUDGEMENT_CUT instance.
        for (var variant : new String[] {"ground", "ground_fs", "air", "air_fs"}) {
            moves.put("biped/yamato/attack/yamato_judgement_cut_" + variant, JUDGEMENT_CUT);
        }
        // Reuses the rapidslash entry, so it must follow that add call; a null value here would
        // make Map.copyOf throw.
        moves.put("effect/rapid_slash_attack",
                moves.get("biped/yamato/attack/yamato_rapidslash"));
        moves.put("effect/judgement_cut_attack", JUDGEMENT_CUT);
        moves.put("effect/judgement_cut_attack_normal", JUDGEMENT_CUT);
        moves.put("effect/summoned_sword/summoned_sword", SUMMONED_SWORD);
        moves.put("effect/summoned_sword/storm_sword", STORM_SWORD);
        moves.put("effect/summoned_sword/storm_blades", STORM_SWORD);
        moves.put("effect/summoned_sword/spiral_sword", SPIRAL_SWORD);
        moves.put("effect/summoned_sword/spiral_blades", SPIRAL_SWORD);
        moves.put("effect/summoned_sword/spine_sword", SPINE_SWORD);

        // Provocation paths lack /attack/, so a taunt missing from this list gets null from
        // animation rather than FALLBACK.
        moves.put("biped/yamato/provocation/yamato_provocation_b_aerial",
                new StyleMove("taunt/aerial", 200, 240, 20, 1, 1));
        moves.put("biped/yamato/provocation/yamato_provocation_c",
                new StyleMove("taunt/c", 400, 450, 60, 2, 3));
        moves.put("biped/yamato/provocation/yamato_provocation_d",
                new StyleMove("taunt/d", 300, 300, 40, 1, 1));
        moves.put("biped/yamato/provocation/yamato_provocation_portal",
                new StyleMove("taunt/portal", 250, 300, 60, 2, 3));
        // Unmodifiable copy that rejects null keys and values.
        return Map.copyOf(moves);
    }

    private static void add(Map<String, StyleMove> moves, String weapon, String name,
                            int points, int repeatFrames, int actionTicks, int hitsPerTarget,
                            String... aliases) {
        // Family is weapon/name, and hit spacing is 2 ticks for every entry made here.
        var move = new StyleMove(weapon + "/" + name, points, repeatFrames, actionTicks,
                hitsPerTarget, 2);
        // E.g. yamato and voidslash give the key biped/yamato/attack/yamato_voidslash.
        var prefix = "biped/" + weapon + "/attack/" + weapon + "_";
        moves.put(prefix + name, move);
        // Aliases share the same instance under the same prefix.
        for (var alias : aliases) moves.put(prefix + alias, move);
    }
}
