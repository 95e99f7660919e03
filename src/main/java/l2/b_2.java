package l2;

/**
 * Library remnant: the token result StatusLine kind 2 builds (response code, token, expiry).
 */
public final class b_2 {
    public final int responseCode;
    public final String token;
    public final long tokenExpirationTimestamp;

    public b_2(int responseCode, String token, long tokenExpirationTimestamp) {
        this.responseCode = responseCode;
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    }
}
