/* Stand-in for Minecraft's PlayerInfo: a tab-list entry with its latency. */
package net.minecraft.client.multiplayer;

public class PlayerInfo {
    private final int latency;

    public PlayerInfo(int latency) {
        this.latency = latency;
    }

    /** getLatency (milliseconds) */
    public int m_105330_() {
        return latency;
    }
}
