/* Stand-in for Minecraft's User: the signed-in account's name and profile id. */
package net.minecraft.client;

import java.util.UUID;

/**
 * Keeps only a name and a profile id, with no session token or account type.
 */
public class User {
    private final String name;
    private final UUID profileId;

    public User(String name, UUID profileId) {
        this.name = name;
        this.profileId = profileId;
    }

    /** getProfileId (null when the account has none) */
    public UUID m_240411_() {
        return profileId;
    }

    /** getName */
    public String m_92546_() {
        return name;
    }
}
