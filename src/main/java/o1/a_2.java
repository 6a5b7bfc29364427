// Merged lambda (R8) of Firebase In-App Messaging: the impression-cache update and the click logger
package o1;

import com.google.android.gms.tasks.OnSuccessListener;

public final class a_2 implements rxjava.Action, OnSuccessListener {
    public final Object a;
    public final Object b;
    public final int c;

    public a_2(Object first, Object second, int mode) {
        this.a = first;
        this.b = second;
        this.c = mode;
    }

    /** After the write completes, caches the written impressions. */
    @Override
    public void run() {
        ((c9.u_2) this.a).b((fa.b_2) this.b);
    }

    /** With the installation id, logs a click event for the message. */
    @Override
    public void onSuccess(Object installationId) {
        c9.c0_2 loggerClient = (c9.c0_2) this.a;
        protobuf.GeneratedMessageLite.Builder eventBuilder = loggerClient.a((g9.h) this.b, (String) installationId);
        eventBuilder.copyOnWrite();
        s8.a_2.A((s8.a_2) eventBuilder.instance, s8.j_2.CLICK_EVENT_TYPE);
        loggerClient.a.e(((s8.a_2) eventBuilder.build()).j());
    }
}
