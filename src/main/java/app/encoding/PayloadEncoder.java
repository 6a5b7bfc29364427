package app.encoding;

import app.payload.DismissType;
import app.payload.MessageDisplay;
import app.payload.Payload;
import app.proto.ProtoMessage;
import app.request.Request;

import java.util.HashMap;
import java.util.Map;

/** Makes the engagement records for in-app messages; output receives them encoded. */
public final class PayloadEncoder {
    /** The dismiss type a record stores for each kind the display reports. */
    public static final Map<MessageDisplay.Kind, DismissType> dismissTypeByKind = new HashMap<>();

    static {
        for (MessageDisplay.Kind kind : MessageDisplay.Kind.values()) {
            dismissTypeByKind.put(kind, DismissType.valueOf(kind.name()));
        }
    }

    public final Output output;

    public PayloadEncoder(Output output) {
        this.output = output;
    }

    /** A builder for the record of request on the installation installationId. */
    public ProtoMessage.Builder createBuilder(Request request, String installationId) {
        return new ProtoMessage.Builder(new Payload(request.campaignId, installationId));
    }

    /** Where encoded records go. */
    public interface Output {
    }
}
