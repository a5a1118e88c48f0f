/*
 * Parses a dodge request from a buffer that starts with the fixed int tag REQUEST_TYPE, followed
 * by a direction int, a yaw float and an in-air flag. isDodgeRequest only peeks at the tag, read
 * checks the exact length and value ranges, and payload slices out the bytes after the tag. All
 * three use absolute getters and slices, so the reader index is left where it was.
 */
package com.welrelio.invincible_dmc.skill.dodge;

import net.minecraft.network.FriendlyByteBuf;

public record VergilDodgeRequest(int direction, float yRot, boolean clientInAir) {
    public static final int REQUEST_TYPE = -1_145_914_180;
    public static final int PAYLOAD_BYTES = Integer.BYTES + Float.BYTES + Byte.BYTES;

    public static boolean isDodgeRequest(FriendlyByteBuf args) {
        return args != null && args.readableBytes() >= Integer.BYTES
                && args.getInt(args.readerIndex()) == REQUEST_TYPE;
    }

    public static VergilDodgeRequest read(FriendlyByteBuf args) {
        // Needs exactly the tag plus 9 payload bytes (4 + 4 + 1), so a missing or extra byte
        // rejects the request.
        if (!isDodgeRequest(args) || args.readableBytes() != Integer.BYTES + PAYLOAD_BYTES) return null;
        int index = args.readerIndex() + Integer.BYTES;
        int direction = args.getInt(index);
        float yRot = args.getFloat(index + Integer.BYTES);
        boolean clientInAir = args.getBoolean(index + Integer.BYTES + Float.BYTES);
        if (direction < 0 || direction > 5 || !Float.isFinite(yRot)) return null;
        return new VergilDodgeRequest(direction, yRot, clientInAir);
    }

    public static FriendlyByteBuf payload(FriendlyByteBuf args) {
        return new FriendlyByteBuf(args.slice(args.readerIndex() + Integer.BYTES, PAYLOAD_BYTES));
    }
}
