/*
 * Stand-in for leanback-v17's SpeechRecognitionCallback (leanback is not served here): lets the
 * app run speech recognition itself when the search fragment is asked to start it.
 */
package android.support.v17.leanback.widget;

public interface SpeechRecognitionCallback {

    void recognizeSpeech();
}
