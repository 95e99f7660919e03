/*
 * Immutable value pairing a library name with a version string. Two instances are equal when both
 * fields are equal, and the hash mixes both fields.
 */
package app.download;

public final class LibraryVersion {

    public final String libraryName;

    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // The version is required: a null version makes construction fail with a
        // NullPointerException.
        if (version != null) {
            this.version = version;
        } else {
            throw new NullPointerException("Null version");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) obj;
            if (this.libraryName.equals(other.libraryName) && this.version.equals(other.version)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The name's hash is XORed and multiplied by the prime 1000003 before the version's hash
        // is XORed in, so swapping name and version usually changes the result.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
