package app.payload;

import app.proto.ProtoMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One engagement record: the campaign, the installation it happened on and how it was dismissed. */
public final class Payload extends ProtoMessage {
    private final String campaignId;
    private final String installationId;
    private int dismissType;

    public Payload(String campaignId, String installationId) {
        this.campaignId = campaignId;
        this.installationId = installationId;
    }

    public static void setDismissType(Payload payload, DismissType dismissType) {
        payload.dismissType = dismissType.ordinal();
    }

    @Override
    protected ProtoMessage copy() {
        Payload copy = new Payload(campaignId, installationId);
        copy.dismissType = dismissType;
        return copy;
    }

    /** The fields in order: campaign, installation, dismiss type. */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(campaignId);
            out.writeUTF(installationId);
            out.writeInt(dismissType);
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a byte array threw an IOException", e);
        }
        return bytes.toByteArray();
    }
}
