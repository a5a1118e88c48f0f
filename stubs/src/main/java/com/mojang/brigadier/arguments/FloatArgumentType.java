/* Stand-in for Brigadier's FloatArgumentType: a float within [minimum, maximum]. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        if (value < minimum) {
            reader.setCursor(start);
            throw BuiltInErrors.FLOAT_TOO_LOW.createWithContext(reader, minimum, value);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw BuiltInErrors.FLOAT_TOO_HIGH.createWithContext(reader, maximum, value);
        }
        return value;
    }

    @Override
    public String toString() {
        // Always lists both bounds, unlike Brigadier, which prints float() or float(min) when the
        // bounds are the float limits.
        return "float(" + minimum + ", " + maximum + ")";
    }
}
