/*
 * Lazily creates the single ParcelStamper and hands the same one back on every call. The stamper
 * has no fields, so one shared instance serves all callers.
 */
package ir.dorravo.messaging;

import d6.Checks;

import ir.dorravo.internal.utils.common.di.Provider;

public final class ParcelStamper_Provider implements Provider<ParcelStamper> {
    private static ParcelStamper instance;
    public static final ParcelStamper_Provider INSTANCE = new ParcelStamper_Provider();

    @Override
    public ir.dorravo.messaging.ParcelStamper get() {
        if (instance == null) {
            instance = new ir.dorravo.messaging.ParcelStamper();
        }

        ir.dorravo.messaging.ParcelStamper stamper = instance;
        // instance was just assigned above, so this guard only keeps get from returning null.
        if (stamper == null) {
            Checks.throwUninitializedPropertyAccessException("instance");
            throw null;
        }

        return stamper;
    }

    private ParcelStamper_Provider() {
    }
}
