/*
 * Serves several unrelated roles chosen by the constructor and recorded in the final kind field.
 * Kind 4 is a parsed HTTP or ICY status line, kind 2 a builder whose build() makes a TokenResult,
 * and kind 0 a list of option codes with display names. Kind 3 keeps a GroupAdapter in value, and
 * kind 1 keeps a ProtocolSource in protocol. The untyped fields protocol, value and code are
 * shared by every kind, so their real types depend on kind and each method casts them to match.
 */
package app.camera.net;

import runtime.ProtocolSource;

import android.content.Context;

import com.garretro.marubox.R;

import app.filelist.GroupAdapter;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Protocol;

public final class StatusLine {

    public static HashMap displayNames;
    public final int kind;
    public int code;
    public Object protocol;
    public Object value;

    public static StatusLine parseStatusLine(String statusLine) {
        try {
            // Accepts "HTTP/1.x CODE[ MESSAGE]" with x being 0 or 1, or "ICY CODE[ MESSAGE]",
            // where CODE is three characters that parseInt accepts. Example: "HTTP/1.1 200 OK"
            // gives HTTP_1_1, code 200 from indexes 9–11 and message "OK" from index 13, just past
            // the space. "ICY 200 OK" reads its code at 4–6 and keeps the default HTTP_1_0. Shapes
            // these checks reject throw ProtocolException carrying the whole line.
            boolean isHttp1 = statusLine.startsWith("HTTP/1.");
            Protocol version = Protocol.HTTP_1_0;
            int codeStart;
            if (isHttp1) {
                codeStart = 9;
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                // The minor version digit must be 0 or 1.
                int minorVersion = statusLine.charAt(7) - '0';
                if (minorVersion != 0) {
                    if (minorVersion != 1) {
                        throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                    }
                    version = Protocol.HTTP_1_1;
                }
            } else {
                if (!statusLine.startsWith("ICY ")) {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                codeStart = 4;
            }

            int codeEnd = codeStart + 3;
            if (statusLine.length() < codeEnd) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }

            int statusCode;
            try {
                statusCode = Integer.parseInt(statusLine.substring(codeStart, codeEnd));
            } catch (NumberFormatException ex) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }

            String message;
            if (statusLine.length() > codeEnd) {
                if (statusLine.charAt(codeEnd) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                message = statusLine.substring(codeStart + 4);
            } else {
                message = "";
            }

            return new StatusLine(version, statusCode, message);
        } catch (Throwable thrown) {
            // The throw only satisfies the compiler: rethrow throws thrown itself, so a
            // ProtocolException escapes unwrapped even though this method declares no checked
            // exceptions.
            throw rethrow(thrown);
        }
    }

    /**
     * Kind 2 starts empty; the caller must set code, protocol (a String) and value (a Long
     * expiration) before build().
     */
    public StatusLine() {
        this.kind = 2;
    }

    public TokenResult build() {
        String missing = "";
        Long expiration = (Long) this.value;
        // Only the expiration is required. A null value throws IllegalStateException "Missing
        // required properties: tokenExpirationTimestamp", while code and protocol pass through
        // even when unset.
        if (expiration == null) {
            missing = missing + " tokenExpirationTimestamp";
        }

        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        } else {
            long expirationTimestamp = expiration;
            return new TokenResult(this.code, (String) this.protocol, expirationTimestamp);
        }
    }

    @Override
    public String toString() {
        // Only kind 4 is formatted here. Any protocol other than HTTP_1_0 prints as HTTP/1.1, so
        // an ICY line, parsed with the default HTTP_1_0, prints back as "HTTP/1.0 200 OK". A null
        // message is omitted together with its space.
        switch (this.kind) {
            case 4: {
                StringBuilder builder = new StringBuilder();
                Protocol http10 = Protocol.HTTP_1_0;
                builder.append((Protocol) this.protocol == http10 ? "HTTP/1.0" : "HTTP/1.1");
                builder.append(' ');
                builder.append(this.code);
                String message = (String) this.value;
                if (message != null) {
                    builder.append(' ');
                    builder.append(message);
                }
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    public StatusLine(Context context, String options) {
        this.kind = 0;
        this.protocol = new ArrayList();
        this.value = new ArrayList();
        // The code-to-name map is static and built once, from the resources of the first context
        // that gets here; later instances reuse it whatever context they pass.
        if (displayNames == null) {
            displayNames = new HashMap();

            for (int minutes = 1; minutes <= 30; ++minutes) {
                displayNames.put(String.format("%dMIN", minutes),
                        String.format("%d %s", minutes, context.getResources().getString(R.string.unit_minutes)));
                displayNames.put(String.format("%dmin", minutes),
                        String.format("%d %s", minutes, context.getResources().getString(R.string.unit_minutes)));
            }

            displayNames.put("OFF", context.getResources().getString(R.string.level_off));
            displayNames.put("LOW", context.getResources().getString(R.string.level_low));
            displayNames.put("MIDDLE", context.getResources().getString(R.string.level_middle));
            displayNames.put("HIGH", context.getResources().getString(R.string.level_high));
        }

        // Fills protocol with each comma-separated code and value with its display name at the
        // same index. Codes missing from the map get null, e.g. "OFF,5MIN,X" → [off text, "5 " +
        // minutes unit, null].
        String[] entries = options.split(",");
        for (int index = 0; index < entries.length; ++index) {
            String displayName = (String) displayNames.get(entries[index]);
            ((ArrayList) this.value).add(displayName);
            ((ArrayList) this.protocol).add(entries[index]);
        }
        this.code = 0;
    }

    public StatusLine(Protocol protocol, int code, String message) {
        this.kind = 4;
        this.protocol = protocol;
        this.code = code;
        this.value = message;
    }

    public StatusLine(GroupAdapter adapter) {
        this.kind = 3;
        this.value = adapter;
    }

    public StatusLine(ProtocolSource source) {
        this.kind = 1;
        this.value = app.pool.ProgressFactory.build(150, new app.download.MultiCallback(8, this));
        this.protocol = source;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
