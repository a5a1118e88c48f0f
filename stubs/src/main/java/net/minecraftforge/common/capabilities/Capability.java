/* Stand-in for Forge's Capability: the handle of one kind of data attached to game objects, named by its type. */
package net.minecraftforge.common.capabilities;

/**
 * Empty here, unlike Forge's Capability, which has getName and isRegistered.
 */
public final class Capability<T> {
}
