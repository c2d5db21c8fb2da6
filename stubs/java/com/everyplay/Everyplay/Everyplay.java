// Stand-in for Everyplay's com.everyplay.Everyplay.Everyplay, for running this library without the real one.
package com.everyplay.Everyplay;

/**
 * Game recording. Keeps only the recording state and tells the listener when recording starts
 * and stops; nothing is really recorded.
 */
public class Everyplay {

    private static IEveryplayListener listener;
    private static boolean recording;

    /** Sets the listener and tells it that recording is possible. */
    public static synchronized void initEveryplay(IEveryplayListener newListener, String apiKey) {
        print("initEveryplay(" + apiKey + ")");
        listener = newListener;
        if (listener != null) {
            listener.onEveryplayReadyForRecording(1);
        }
    }

    public static synchronized void startRecording() {
        print("startRecording");
        if (!recording) {
            recording = true;
            if (listener != null) {
                listener.onEveryplayRecordingStarted();
            }
        }
    }

    public static synchronized void stopRecording() {
        print("stopRecording");
        if (recording) {
            recording = false;
            if (listener != null) {
                listener.onEveryplayRecordingStopped();
            }
        }
    }

    /**
     * Only prints, and isRecording stays unchanged, unlike the Everyplay SDK, which pauses the
     * running recording.
     */
    public static void pauseRecording() {
        print("pauseRecording");
    }

    public static void resumeRecording() {
        print("resumeRecording");
    }

    public static synchronized boolean isRecording() {
        return recording;
    }

    public static void snapshotRenderbuffer() {
        print("snapshotRenderbuffer: would copy the current frame");
    }

    public static void takeThumbnail() {
        print("takeThumbnail: would make a thumbnail of the recording");
    }

    public static void autoRecordForSeconds(int seconds, int skipFirstSeconds) {
        print("autoRecordForSeconds: would record " + seconds + " s after skipping " + skipFirstSeconds + " s");
    }

    private static void print(String line) {
        System.out.println("[everyplay] " + line);
        System.out.flush();
    }
}
