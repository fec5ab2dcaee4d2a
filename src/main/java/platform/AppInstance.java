/*
 * get always returns the same instance, created eagerly when the class loads.
 */
package platform;

/**
 * The app's one instance of the messaging platform, which its services are got for.
 */
public final class AppInstance {
    private static final AppInstance INSTANCE = new AppInstance();

    public static AppInstance get() {
        return INSTANCE;
    }
}
