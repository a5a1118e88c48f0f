/* Stand-in for Minecraft's KeyMapping: a named, bound key whose down state the keyboard handler sets. */
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    /**
     * Ignores its arguments; Minecraft's registers the mapping.
     */
    public KeyMapping(String name, int key, String category) {
    }

    /** isDown */
    public boolean m_90857_() {
        return down;
    }

    /** setDown (what the keyboard handler does on a key event) */
    public void m_7249_(boolean value) {
        down = value;
    }
}
