package ir.dorravo.messaging

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.squareup.moshi.JsonAdapter
import ir.dorravo.UserInfoHolder
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.internal.utils.common.secondsExponentialBackoff
import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.messaging.EventType.CUSTOM
import ir.dorravo.messaging.EventType.METRIX_MESSAGE
import ir.dorravo.messaging.EventType.REVENUE
import ir.dorravo.messaging.EventType.SESSION_START
import ir.dorravo.messaging.EventType.SESSION_STOP
import ir.dorravo.network.NetworkCourier
import ir.dorravo.network.ResponseModel
import ir.dorravo.referrer.internal.ReferrerLifecycle
import java.util.concurrent.TimeUnit

/**
 * Buffers events in the store, turns send signals into a single queued WorkManager task, and posts
 * stored events as one stamped parcel per attempt.
 */
internal class PostOffice(
    private val eventStore: EventStore,
    private val parcelStamper: ParcelStamper,
    internal val serverConfig: ServerConfig,
    private val networkCourier: NetworkCourier,
    private val userInfoHolder: UserInfoHolder,
    private val context: Context,
    private val globalLifecycle: MetrixGlobalLifecycle,
    private val referrerLifecycle: ReferrerLifecycle,
    metrixStorage: MetrixStorage,
    moshi: MetrixMoshi
) {

    internal class EventSignal(val sendPriority: SendPriority)

    private val parcelAdapter: JsonAdapter<Parcel> by lazy {
        moshi.adapter(Parcel::class.java)
    }

    private val signalThrottler = PublishRelay<EventSignal>()
    /**
     * Kept in storage, so the backoff survives process restarts. It goes up on each failed post
     * and is reset on success or on an empty parcel.
     */
    private var parcelPostRetryCount: Int by metrixStorage.storedInt(
        "parcel-post-retry-count",
        0
    )

    init {
        initializeThrottler()
        // On init, ask the event store for persisted events (if any), and notify event observers.
        // This operation runs after Metrix pre-init.
        globalLifecycle.waitForPreInit {
            // A null result means nothing was restored, so no signal is sent.
            eventStore.restoreEvents()?.let {
                signalThrottler.accept(PostOffice.EventSignal(it))
            }
        }
    }

    /**
     * Each cast relies on the event's type matching its subclass. System events carry no session
     * id or number.
     */
    private fun generateParcelEvents(events: List<Event>): List<ParcelEvent> {
        return events.map {
            when (it.type) {
                SESSION_START -> (it as SessionStartEvent).run {
                    SessionStartParcelEvent(
                        it.type,
                        it.id,
                        sessionId,
                        sessionNum,
                        it.time,
                        it.connectionType
                    )
                }
                SESSION_STOP -> (it as SessionStopEvent).run {
                    SessionStopParcelEvent(
                        it.type,
                        it.id,
                        sessionId,
                        sessionNum,
                        it.time,
                        screenFlow,
                        duration,
                        it.connectionType
                    )
                }
                CUSTOM -> (it as CustomEvent).run {
                    CustomParcelEvent(
                        it.type,
                        it.id,
                        sessionId,
                        sessionNum,
                        it.time,
                        name,
                        attributes,
                        metrics,
                        it.connectionType
                    )
                }
                METRIX_MESSAGE -> (it as SystemEvent).run {
                    SystemParcelEvent(it.type, it.id, it.time, messageName, data, it.connectionType)
                }
                REVENUE -> (it as Revenue).run {
                    ParcelRevenue(
                        it.type,
                        it.id,
                        sessionId,
                        sessionNum,
                        it.time,
                        name,
                        revenue,
                        orderId,
                        currency,
                        it.connectionType
                    )
                }
            }
        }
    }

    /**
     * When sending the parcel fails, this method is triggered.
     */
    private fun onParcelError(list: List<ParcelEvent>, e: Throwable) {
        // Failed events stay in the store, and the next attempt sends them again.
        Mlog.warn(
            "Event",
            "Parcel sending failed, scheduling a retry", e,
            "Event Count" to list.size, "Cause" to e.localizedMessage
        )

        // increase retry count
        ++parcelPostRetryCount

        // try again later
        scheduleEventsPostTask()
    }

    /**
     * When the sending events result in success, this method is triggered.
     * It updates the user id, removes the sent events from the store
     * and resets the retry counter.
     */
    private fun onParcelSent(list: List<ParcelEvent>, responseModel: ResponseModel) {
        // Log the sent event types
        Mlog.info("Event",
            "Parcel successfully sent with ${list.size} events. Types: "
                .plus(
                    list.groupBy { it.type }
                        .map { it.key to it.value.size }
                        .joinToString()
                )
        )

        // Update user Id
        userInfoHolder.updateUserId(responseModel.userId)

        // delete batch
        eventStore.removeEvents(list.map { it.id to it.type })

        // reset retry counter
        parcelPostRetryCount = 0
    }

    /**
     * Schedules a one-time task to post events once connected,
     * delayed by an exponential backoff on the retry count
     */
    internal fun scheduleEventsPostTask() {
        // The delay grows with the stored retry count, using the seconds base in the companion
        // object. It only postpones the first run of this request.
        val workRequest = OneTimeWorkRequest.Builder(EventsPosterTask::class.java)
            // Set initial delay for the exponential backoff mechanism, not the first worker run
            .setInitialDelay(
                secondsExponentialBackoff(EVENTS_REQUEST_BACKOFF_BASE, parcelPostRetryCount).toSeconds(),
                TimeUnit.SECONDS
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .addTag("metrix_events_sender_task")
            .addTag("metrix")
            .build()

        // REPLACE cancels any pending sender task. Repeated signals therefore leave one task, but
        // each one restarts the delay.
        WorkManager.getInstance(context)
            .beginUniqueWork("metrix_events_sender_task", ExistingWorkPolicy.REPLACE, workRequest)
            .enqueue()
    }

    /**
     * Attempts to send a new parcel
     */
    fun collectAndSendParcel() {
        val parcel = collectParcelForSending()
        // Nothing is waiting to be sent, so the backoff starts over from zero.
        if (parcel.events.isEmpty()) {
            Mlog.warn("Event", "Attempting to send empty parcel, ignoring parcel")
            parcelPostRetryCount = 0
            return
        }

        // For debug purposes log the parcel body and count
        val json = parcelAdapter.toJson(parcel)
        // Logs the whole serialized body, which grows with the number of events.
        Mlog.debug(
            "Event",
            "Sending parcel",
            "Parcel" to json,
            "Size" to json.length,
            "Id" to parcel.parcelId
        )

        sendParcel(parcel)
    }

    /**
     * Reads events from the store,
     * maps them all into their parcel models,
     * adds them to a [Parcel] model and returns it stamped.
     */
    private fun collectParcelForSending(): StampedParcel {
        val events = eventStore.readEvents()
        // Every attempt gets a new parcel id, even when it resends the same events after a
        // failure.
        val parcel = Parcel(Parcel.generateParcelId(), generateParcelEvents(events))
        return parcelStamper.stampParcel(parcel)
    }

    /**
     * IMMEDIATE signals trigger at once. WHENEVER signals trigger after a quiet period or after
     * every N signals, so both paths may fire. REPLACE scheduling folds them into one task.
     */
    private fun initializeThrottler() {
        signalThrottler
            .filter { it.sendPriority == SendPriority.IMMEDIATE }
            .justDo { triggerEventRequestSender() }

        signalThrottler
            .filter { it.sendPriority == SendPriority.WHENEVER }
            .debounce(serverConfig.config.eventsPostThrottleTime)
            .justDo { triggerEventRequestSender() }

        signalThrottler
            .filter { it.sendPriority == SendPriority.WHENEVER }
            .emitEvery(serverConfig.config.eventsPostTriggerCount)
            .justDo { triggerEventRequestSender() }
    }

    /**
     * Sends to server if events list is not empty
     */
    private fun sendParcel(parcel: StampedParcel) {
        // Guards against a network call with no events.
        if (parcel.events.isEmpty()) return

        // Success removes exactly the sent events by id and type. Events stored during the call
        // remain for the next parcel.
        callBy(
            networkCourier.postParcel(parcel),
            { onParcelSent(parcel.events, it) },
            { onParcelError(parcel.events, it) }
        )
    }

    /**
     * Waits to get the referrer status from [ReferrerLifecycle],
     * and when it's finished, then continues without caring if it fetched the referrer or not.
     * Then waits for a config update
     */
    private fun triggerEventRequestSender() {
        // Called before waiting so that a config refresh can already be running when the wait
        // starts.
        serverConfig.checkConfigStatus()

        // Schedules event sending if SDK is enabled
        referrerLifecycle.waitForReferrerData {
            globalLifecycle.waitForConfigUpdate {
                // Checked only after the config update. While the SDK is disabled, events stay
                // stored and nothing is scheduled.
                if (serverConfig.config.sdkEnabled) {
                    scheduleEventsPostTask()
                }
            }
        }
    }

    /**
     * Sends a new pre-defined event
     *
     * @property event              Event to be persisted and sent later
     * @property persistImmediate   Should be persisted before sending
     */
    fun sendEvent(event: Event, persistImmediate: Boolean = true) {
        // When the store does not accept the event, no signal is sent.
        if (eventStore.storeEvent(event, persistImmediate)) {
            signalThrottler.accept(EventSignal(event.sendPriority))
        }
    }



    companion object {
        /**
         * Base, in seconds, for the retry delay backoff.
         */
        private const val EVENTS_REQUEST_BACKOFF_BASE = 10
    }
}
