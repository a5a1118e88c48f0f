/* Stand-in for Minecraft's FormattedCharSequence: a component's styled text in display order. */
package net.minecraft.util;

import net.minecraft.network.chat.Component;

public interface FormattedCharSequence {
    Component component();
}
