package app.download;

import kotlin.KotlinVersion;

/**
 * Abstract, so it cannot be instantiated itself; call the static method.
 */
public abstract class VersionUtils {
   // Returns null when the Kotlin standard library is not on the classpath.
   public static String getKotlinVersion() {
      try {
         return KotlinVersion.CURRENT.toString();

      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
