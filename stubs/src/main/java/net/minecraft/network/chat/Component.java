/* Stand-in for Minecraft's chat Component: literal and translatable text, resolved through Language. */
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    @Override
    String getString();

    /** getStyle */
    Style m_7383_();

    /** getVisualOrderText */
    default FormattedCharSequence m_7532_() {
        return () -> this;
    }
}
