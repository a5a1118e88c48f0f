/* Stand-in for Minecraft's EntityDataSerializer: marks a synched value's type (the host copies values, it does not encode them). */
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
