// Firebase Messaging's ProtoEncoderDoNotUse (R8-renamed; its encoder is private there)
package n9;

import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.firebase.messaging.AutoProtoEncoderDoNotUseEncoder;

public final class u_2 {
    public static final ProtobufEncoder a = ProtobufEncoder.builder().configureWith(AutoProtoEncoderDoNotUseEncoder.CONFIG).build();

    private u_2() {
    }
}
