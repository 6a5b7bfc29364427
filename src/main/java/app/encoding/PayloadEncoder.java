package app.encoding;

import app.payload.KeyData;
import app.payload.KeyTemplate;
import app.payload.Payload;
import app.proto.ProtoMessage;
import app.request.Request;

import java.util.HashMap;
import java.util.Map;

/** Makes the engagement records for in-app messages; output receives them encoded. */
public final class PayloadEncoder {
    /** The dismiss type a record stores for each kind the display reports. */
    public static final Map<KeyTemplate.Kind, KeyData> keyDataByKind = new HashMap<>();

    static {
        for (KeyTemplate.Kind kind : KeyTemplate.Kind.values()) {
            keyDataByKind.put(kind, KeyData.valueOf(kind.name()));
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
