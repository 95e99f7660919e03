/*
 * Glide cache key wrapping any non-null object. Equality and hashing defer to the wrapped object's
 * own methods, so equal objects give equal keys. The disk-cache digest is fed from its string
 * form.
 */
package key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

public final class ObjectKey implements Key {
    public final Object object;

    public ObjectKey(Object object) {
        // Rejecting null here lets the methods below dereference the object without checks.
        Preconditions.checkNotNull(object, "Argument must not be null");
        this.object = object;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // Two objects that are not equal but print the same text produce the same disk-cache
        // digest.
        messageDigest.update(object.toString().getBytes(Key.CHARSET));
    }

    @Override
    public final boolean equals(Object object2) {
        // An ObjectKey never equals the bare object it wraps, only another ObjectKey holding an
        // equal object.
        if (object2 instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) object2;
            return this.object.equals(other.object);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.object.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ObjectKey{object=");
        stringBuilder.append(this.object);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
