/* Stand-in for the mod's own ClientPortalTravel (issue 11), which is not in the build yet: only the entry point
   S2CPortalTravelState's handler calls, doing nothing. Delete this file when issue 11 brings the real class in. */
package com.welrelio.invincible_dmc.client.portal;

public final class ClientPortalTravel {
    private ClientPortalTravel() {
    }

    public static void accept(Object state) {
    }
}
