package cache;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Library remnant: a key that feeds its identity into a digest. */
public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);
}
