package key;

import cache.Key;

import java.security.MessageDigest;

/**
 * Stateless key shared by every caller; it feeds nothing into the digest.
 */
public final class EmptySignature implements Key {

    public static final EmptySignature INSTANCE = new EmptySignature();

    @Override
    public final void updateDigest(MessageDigest messageDigest) {}

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
