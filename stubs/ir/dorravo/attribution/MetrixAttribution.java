// Stand-in for the attribution SDK (a service that can't be had here): keeps the listener.
package ir.dorravo.attribution;

public final class MetrixAttribution {
    public static OnAttributionChangeListener listener;

    public static void setOnAttributionChangedListener(OnAttributionChangeListener attributionListener) {
        listener = attributionListener;
    }
}
