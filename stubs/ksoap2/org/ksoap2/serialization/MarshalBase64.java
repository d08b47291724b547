// Stand-in for ksoap2's MarshalBase64, written for this project.
package org.ksoap2.serialization;

public class MarshalBase64 {
    // Lets the envelope write byte[] values as base64 text.
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
