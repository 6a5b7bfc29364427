/*
 * Adapts the callback-based platform MeasurementManager to Kotlin's suspend calling convention, so
 * Kotlin code can await these calls from coroutines. Each abstract method takes a Continuation and
 * returns Object. That Object is either the finished value or the COROUTINE_SUSPENDED marker, in
 * which case the value arrives later through the continuation. MeasurementManagerSource fetches
 * the MeasurementManager once from the Context. For the status, source and trigger calls, it wraps
 * the caller's continuation in a CancellableContinuationImpl and gives the platform an
 * OutcomeReceiver that resumes it. It then returns whatever getResult() yields.
 */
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
     * Returning COROUTINE_SUSPENDED means completion, or failure, is delivered later through the
     * continuation instead of the return value.
     */
    public abstract Object deleteRegistrations(DeletionRequest deletionParams, Continuation<? super Unit> continuation);

    /**
     * Resolves to the Integer status that MeasurementManager.getMeasurementApiStatus reports in
     * the implementation below.
     */
    public abstract Object getMeasurementApiStatus(Continuation<? super Integer> continuation);

    public abstract Object registerSource(Uri uri, InputEvent inputEvent, Continuation<? super Unit> continuation);

    public abstract Object registerTrigger(Uri uri, Continuation<? super Unit> continuation);

    public abstract Object registerWebSource(WebSourceRegistrationRequest webSourceParams, Continuation<? super Unit> continuation);

    public abstract Object registerWebTrigger(WebTriggerRegistrationRequest webTriggerParams, Continuation<? super Unit> continuation);

    public static final class MeasurementManagerSource extends MeasurementDataSource {
        /**
         * Looked up once in the constructor and shared by every call; Context.getSystemService
         * returns null when the device does not offer the service.
         */
        public final MeasurementManager measurementManager;

        public MeasurementManagerSource(Context context) {
            this.measurementManager = context.getSystemService(MeasurementManager.class);
        }

        @Override
        public Object getMeasurementApiStatus(Continuation<? super Integer> continuation) {
            // intercepted() wraps the caller's continuation with its dispatcher, so a resumption
            // from the platform's callback thread is moved back to the caller's context.
            CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            // Ties this wrapper to the caller's Job before the platform call, so cancelling the
            // coroutine also cancels this wait.
            cancellable.initCancellability();
            // The platform call has to run between cancellable.initCancellability() and
            // cancellable.getResult(), because the value of cancellable.getResult() is what gets
            // returned to the caller.
            this.measurementManager.getMeasurementApiStatus(Runnable::run, OutcomeReceiverKt.<Integer, Exception>asOutcomeReceiver(cancellable));
            // getResult() returns COROUTINE_SUSPENDED while the receiver has not fired yet,
            // returns the Integer if it already fired, and rethrows the Exception if onError was
            // called.
            return cancellable.getResult();
        }

        @Override
        public Object registerSource(Uri uri, InputEvent inputEvent, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            cancellable.initCancellability();
            // Runnable::run runs the platform's callback on whichever thread delivers it;
            // asOutcomeReceiver resumes the continuation with the result on success or with the
            // Exception on error.
            this.measurementManager.registerSource(uri, inputEvent, Runnable::run, OutcomeReceiverKt.<Object, Exception>asOutcomeReceiver(cancellable));
            Object result = cancellable.getResult();
            // Not resumed yet: the marker goes back so the caller suspends, and the receiver
            // resumes it directly later.
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }

            // Already completed: the platform's Object result is dropped and Unit is returned; an
            // error would already have been thrown by getResult().
            return Unit.INSTANCE;
        }

        @Override
        public Object registerTrigger(Uri uri, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            cancellable.initCancellability();
            // Uses the same pattern as registerSource, with no input event.
            this.measurementManager.registerTrigger(uri, Runnable::run, OutcomeReceiverKt.<Object, Exception>asOutcomeReceiver(cancellable));
            Object result = cancellable.getResult();
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }

            return Unit.INSTANCE;
        }

        @Override
        public Object deleteRegistrations(DeletionRequest deletionParams, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            cancellable.initCancellability();
            new DeletionRequest.Builder();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }

        @Override
        public Object registerWebSource(WebSourceRegistrationRequest webSourceParams, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            cancellable.initCancellability();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }

        @Override
        public Object registerWebTrigger(WebTriggerRegistrationRequest webTriggerParams, Continuation<? super Unit> continuation) {
            CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            cancellable.initCancellability();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }
    }
}
