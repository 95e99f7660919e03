/*
 * Immutable holder of three values reported together: an int response code, a token string and a
 * long expiry time, all fixed at construction.
 */
package app.camera.net;

/**
 * Library remnant: the token result StatusLine kind 2 builds (response code, token, expiry).
 */
public final class TokenResult {
    public final int responseCode;
    public final String token;
    public final long tokenExpirationTimestamp;

    public TokenResult(int responseCode, String token, long tokenExpirationTimestamp) {
        this.responseCode = responseCode;
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    }
}
