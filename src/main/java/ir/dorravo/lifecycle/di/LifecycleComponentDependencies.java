/*
 * Holds the internal component that the lifecycle module reads its dependencies from, in one
 * static field behind a singleton with a getter and a setter. setMetrixInternalComponent must run
 * before getMetrixInternalComponent, or the getter reaches the uninitialized-property check.
 */
package ir.dorravo.lifecycle.di;

import d6.Checks;

import ir.dorravo.internal.di.MetrixInternalComponent;

public final class LifecycleComponentDependencies {
    public static MetrixInternalComponent metrixInternalComponent;
    public static final LifecycleComponentDependencies INSTANCE = new LifecycleComponentDependencies();

    private LifecycleComponentDependencies() {}

    public final MetrixInternalComponent getMetrixInternalComponent() {
        MetrixInternalComponent component = LifecycleComponentDependencies.metrixInternalComponent;
        // The throw after the check means the method can never return null.
        if (component == null) {
            Checks.throwUninitializedPropertyAccessException("metrixInternalComponent");
            throw null;
        }
        return component;
    }

    public final void setMetrixInternalComponent(MetrixInternalComponent component) {
        Checks.checkNotNullParameter(component, "<set-?>");
        LifecycleComponentDependencies.metrixInternalComponent = component;
    }
}
