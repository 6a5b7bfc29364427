package app.measurement;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

import androidx.core.os.OutcomeReceiverKt;

import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * {@link MeasurementDataSource} provides suspending calls to the Measurement API.
 */
public abstract class MeasurementDataSource {
    /**
     * Each method follows the Kotlin suspend convention: it returns either its result or
     * CoroutineSingletons.COROUTINE_SUSPENDED, and in the second case the value arrives later
     * through the continuation.
     */
    public abstract Object deleteRegistrations(DeletionRequest deletionParams, Continuation<? super Unit> continuation);

    public abstract Object getMeasurementApiStatus(Continuation<? super Integer> continuation);

    public abstract Object registerSource(Uri uri, InputEvent inputEvent, Continuation<? super Unit> continuation);

    public abstract Object registerTrigger(Uri uri, Continuation<? super Unit> continuation);

    public abstract Object registerWebSource(WebSourceRegistrationRequest webSourceParams, Continuation<? super Unit> continuation);

    public abstract Object registerWebTrigger(WebTriggerRegistrationRequest webTriggerParams, Continuation<? super Unit> continuation);

    /**
     * Backed by the platform MeasurementManager taken from the context's system services.
     * Context.getSystemService returns null for an unsupported service class, so the field can be
     * null.
     */
    public static final class MeasurementManagerSource extends MeasurementDataSource {
        public final android.adservices.measurement.MeasurementManager measurementManager;

        public MeasurementManagerSource(Context context) {
            Object systemService = context.getSystemService(MeasurementManager.class);
            this.measurementManager = (MeasurementManager) systemService;
        }

        @Override
        public Object getMeasurementApiStatus(Continuation<? super Integer> continuation) {
            CancellableContinuationImpl ch = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            ch.initCancellability();
            // The platform call has to run between ch.initCancellability() and ch.getResult(), because the value of ch.getResult()
            // is what gets returned to the caller.
            this.measurementManager.getMeasurementApiStatus(Runnable::run, OutcomeReceiverKt.<Integer, Exception>asOutcomeReceiver(ch));
            return ch.getResult();
        }

        @Override
        public Object registerSource(Uri uri, InputEvent inputEvent, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl ch = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            ch.initCancellability();
            this.measurementManager.registerSource(uri, inputEvent, Runnable::run, OutcomeReceiverKt.<Object, Exception>asOutcomeReceiver(ch));
            Object result = ch.getResult();
            // Suspension is passed up unchanged. Otherwise the outcome is discarded and Unit is
            // returned, because registering a source yields no value.
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }

            return Unit.INSTANCE;
        }

        @Override
        public Object registerTrigger(Uri uri, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl ch = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            ch.initCancellability();
            // Uses the same pattern as registerSource, with no input event.
            this.measurementManager.registerTrigger(uri, Runnable::run, OutcomeReceiverKt.<Object, Exception>asOutcomeReceiver(ch));
            Object result = ch.getResult();
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }

            return Unit.INSTANCE;
        }

        @Override
        public Object deleteRegistrations(DeletionRequest deletionParams, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl ch = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            ch.initCancellability();
            new DeletionRequest.Builder();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }

        @Override
        public Object registerWebSource(WebSourceRegistrationRequest webSourceParams, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl ch = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            ch.initCancellability();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }

        @Override
        public Object registerWebTrigger(WebTriggerRegistrationRequest webTriggerParams, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl ch = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            ch.initCancellability();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }
    }
}
