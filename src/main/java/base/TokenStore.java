package base;

/**
 * Keeps the push token that the messaging service made.
 */
public final class TokenStore {
    private String token;

    public synchronized String get() {
        return token;
    }

    public synchronized void put(String token) {
        this.token = token;
    }
}
