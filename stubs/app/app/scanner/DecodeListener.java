// Stand-in for the code-scanner library's DecodeCallback (as the app names it); the decoder (b_2) hands results to QRRegistration.ResultHandler.
package app.scanner;

/** The decode callback a CodeScanner holds (field q) and its decoder thread reports hits to. */
public interface DecodeListener {
}
