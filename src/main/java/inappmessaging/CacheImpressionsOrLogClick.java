// Lambdas of Firebase In-App Messaging: the impression-cache update and the click logger
package inappmessaging;

import com.google.android.gms.tasks.OnSuccessListener;

import inappmessaging.model.InAppMessage;
import inappmessaging.proto.CampaignAnalytics;
import inappmessaging.proto.CampaignImpressionList;
import inappmessaging.proto.EventType;

import protobuf.GeneratedMessageLite;

public final class CacheImpressionsOrLogClick implements rxjava.Action, OnSuccessListener {
    public final Object first;
    public final Object second;
    public final int mode;

    public CacheImpressionsOrLogClick(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    /** After the write completes, caches the written impressions. */
    @Override
    public void run() {
        ((ImpressionStorageClient) this.first).cacheImpressions((CampaignImpressionList) this.second);
    }

    /** With the installation id, logs a click event for the message. */
    @Override
    public void onSuccess(Object installationId) {
        MetricsLoggerClient loggerClient = (MetricsLoggerClient) this.first;
        GeneratedMessageLite.Builder eventBuilder = loggerClient.createEventBuilder((InAppMessage) this.second, (String) installationId);
        eventBuilder.copyOnWrite();
        CampaignAnalytics.setEventType((CampaignAnalytics) eventBuilder.instance, EventType.CLICK_EVENT_TYPE);
        loggerClient.engagementMetricsLogger.logEvent(((CampaignAnalytics) eventBuilder.build()).toByteArray());
    }
}
