package app.util;

import java.io.File;

/**
 * Records the microphone to a WAV file, in the names the app screens use; the recording itself is
 * done by {@link com.belmenix.audit.utils.AudioRecorder}.
 */
public class AudioRecorder {
    private final com.belmenix.audit.utils.AudioRecorder recorder = new com.belmenix.audit.utils.AudioRecorder();

    public void startRecording() {
        recorder.start();
    }

    /** Stops recording and keeps the capture where {@link #getRecordingFile()} finds it. */
    public void stopRecording() {
        recorder.stop();
    }

    /** Stops recording and moves the capture into the media folder; its path, or null on failure. */
    public String saveRecording() {
        return recorder.stopAndSave();
    }

    /** The file the current capture is written to. */
    public File getRecordingFile() {
        return recorder.tempFile();
    }

    public boolean isRecording() {
        return recorder.isStarted();
    }
}
