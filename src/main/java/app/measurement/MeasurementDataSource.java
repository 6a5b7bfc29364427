package app.measurement;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

import executor.StatusExecutor;
import executor.TriggerExecutor;

import i0.g_2;

import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import mb.x_2;

/**
 * {@link MeasurementDataSource} provides suspending calls to the Measurement API.
 */
public abstract class MeasurementDataSource {
    /**
     * Each method follows the Kotlin suspend convention: it returns either its result or
     * CoroutineSingletons.COROUTINE_SUSPENDED, and in the second case the value arrives later
     * through the continuation.
     */
    public abstract Object deleteRegistrations(DeletionParams deletionParams, Continuation<? super Unit> continuation);

    public abstract Object getMeasurementApiStatus(Continuation<? super Integer> continuation);

    public abstract Object registerSource(Uri uri, InputEvent inputEvent, Continuation<? super Unit> continuation);

    public abstract Object registerTrigger(Uri uri, Continuation<? super Unit> continuation);

    public abstract Object registerWebSource(WebSourceParams webSourceParams, Continuation<? super Unit> continuation);

    public abstract Object registerWebTrigger(WebTriggerParams webTriggerParams, Continuation<? super Unit> continuation);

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
            nd.h ch = new nd.h((Continuation) x_2.D(continuation), 1);
            ch.y();
            // The platform call has to run between ch.y() and ch.w(), because the value of ch.w()
            // is what gets returned to the caller.
            this.measurementManager.getMeasurementApiStatus(StatusExecutor.INSTANCE, new g_2(ch));
            return ch.w();
        }

        @Override
        public Object registerSource(Uri uri, InputEvent inputEvent, Continuation<? super Unit> continuation) {
            nd.h ch = new nd.h((Continuation) x_2.D(continuation), 1);
            ch.y();
            this.measurementManager.registerSource(uri, inputEvent, SourceExecutor.INSTANCE, new g_2(ch));
            Object result = ch.w();
            // Suspension is passed up unchanged. Otherwise the outcome is discarded and Unit is
            // returned, because registering a source yields no value.
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }

            return Unit.INSTANCE;
        }

        @Override
        public Object registerTrigger(Uri uri, Continuation<? super Unit> continuation) {
            nd.h ch = new nd.h((Continuation) x_2.D(continuation), 1);
            ch.y();
            // Uses the same pattern as registerSource, with its own executor instance and no input
            // event.
            this.measurementManager.registerTrigger(uri, TriggerExecutor.INSTANCE, new g_2(ch));
            Object result = ch.w();
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }

            return Unit.INSTANCE;
        }

        @Override
        public Object deleteRegistrations(DeletionParams deletionParams, Continuation<? super Unit> continuation) {
            nd.h ch = new nd.h((Continuation) x_2.D(continuation), 1);
            ch.y();
            new DeletionRequest.Builder();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }

        @Override
        public Object registerWebSource(WebSourceParams webSourceParams, Continuation<? super Unit> continuation) {
            nd.h ch = new nd.h((Continuation) x_2.D(continuation), 1);
            ch.y();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }

        @Override
        public Object registerWebTrigger(WebTriggerParams webTriggerParams, Continuation<? super Unit> continuation) {
            nd.h ch = new nd.h((Continuation) x_2.D(continuation), 1);
            ch.y();
            // Always fails with a NullPointerException.
            Objects.requireNonNull(null);
            throw null;
        }
    }
}
