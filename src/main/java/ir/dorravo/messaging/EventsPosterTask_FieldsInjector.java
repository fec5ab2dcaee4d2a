/*
 * Gives an EventsPosterTask its collaborator: injectFields hands it the shared PostOffice from
 * PostOffice_Provider. A task must pass through injectFields before it can use that post office.
 */
package ir.dorravo.messaging;

import d6.Checks;

import ir.dorravo.internal.utils.common.di.FieldsInjector;

public final class EventsPosterTask_FieldsInjector implements FieldsInjector<EventsPosterTask> {
    public static final EventsPosterTask_FieldsInjector INSTANCE = new EventsPosterTask_FieldsInjector();

    @Override
    public void injectFields(EventsPosterTask eventsPosterTask) {
        Checks.checkNotNullParameter(eventsPosterTask, "instance");
        eventsPosterTask.setPostOffice(PostOffice_Provider.INSTANCE.get());
    }

    private EventsPosterTask_FieldsInjector() {
    }
}
