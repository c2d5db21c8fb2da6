// Stand-in for Everyplay's com.everyplay.Everyplay.IEveryplayListener, for running this library without the real one.
package com.everyplay.Everyplay;

/** Told about recording and face-cam events. */
public interface IEveryplayListener {

    void onEveryplayReadyForRecording(int enabled);

    void onEveryplayRecordingStarted();

    void onEveryplayRecordingStopped();

    void onEveryplayFaceCamSessionStarted();

    void onEveryplayFaceCamRecordingPermission(int granted);

    void onEveryplayFaceCamSessionStopped();

    void onEveryplayThumbnailReadyAtTextureId(int textureId, int portraitMode);
}
