/*
 * Glide cache key that adds no bytes to a cache digest, shared through one static instance.
 */
package key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {

    public static final EmptySignature INSTANCE = new EmptySignature();

    /**
     * The empty body leaves the digest exactly as the other keys left it.
     */
    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {}

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
