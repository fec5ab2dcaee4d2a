// Stand-in for the attribution SDK (a service that can't be had here).
package ir.dorravo.attribution;

public interface OnAttributionChangeListener {
    void onAttributionChanged(String attribution);
}
