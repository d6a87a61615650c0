/*
 * Records mono 16-bit PCM audio from the microphone at 44100 Hz into a WAV file. start() opens an
 * AudioRecord and starts a background thread. The thread writes samples into a temp file after a
 * 44-byte gap, then fills the gap with a header once the byte count is known. The volatile
 * recording flag is the only signal between the caller and that thread. stop() clears the flag and
 * joins the thread before releasing the recorder. stopAndSave() then moves the finished temp file
 * to a generated media path.
 */
package com.belmenix.audit.utils

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.belmenix.audit.NMKApplication
import com.belmenix.audit.R
import com.belmenix.audit.utils.ehsq.NMKUtil
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Bits per sample; drives the header's ByteRate and BlockAlign.
 */
private const val RECORDER_BPP = 16
/**
 * The sample loop starts writing at this offset, and waveHeader must fill exactly this many bytes.
 */
private const val WAVE_HEADER_SIZE = 44
private const val RECORDER_SAMPLE_RATE = 44100
private const val RECORDER_CHANNELS = 1
private const val RECORDER_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
private const val RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT

/**
 * Each Char is truncated to its low byte, so only ASCII tags such as RIFF come through unchanged.
 */
private fun ByteBuffer.putAscii(vararg ascii: Char) {
    for (character in ascii) {
        this.put(character.toByte())
    }
}

/**
 * Lets header code pass Int constants; values beyond 16 bits are truncated by toShort.
 */
private fun ByteBuffer.putShort(x: Int) = putShort(x.toShort())

class AudioRecorder {
    private var bufferSize = 0
    private var audioRecord: AudioRecord? = null
    // Written by the caller thread and read by the sample loop, so it must be volatile for stop()
    // to end the loop.
    @Volatile private var recording = false
    private var thread: Thread? = null

    fun start() {
        // Throws IllegalStateException if a recording is already running.
        check(!isStarted)
        // The platform minimum is also the size of each chunk the loop reads.
        bufferSize =
            AudioRecord.getMinBufferSize(
                RECORDER_SAMPLE_RATE,
                RECORDER_CHANNEL_CONFIG,
                RECORDER_AUDIO_ENCODING
            )
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            RECORDER_SAMPLE_RATE,
            RECORDER_CHANNEL_CONFIG,
            RECORDER_AUDIO_ENCODING,
            bufferSize)
        audioRecord!!.startRecording()
        // Must be true before the thread starts, or the loop would exit at once and leave a
        // header-only file.
        recording = true
        thread = Thread(this::threadLoop, "AudioRecorder")
        thread!!.start()
    }

    fun stopAndSave(): String? {
        check(isStarted)
        stop()
        return retrieveFile()
    }

    // Discards any unsaved capture; it also works before start() because stop() skips null fields.
    fun release() {
        stop()
        tempFile().delete()
    }

    // Stays true if the loop ends on a read error; only stop() clears it.
    val isStarted get() = recording

    fun stop() {
        recording = false
        // Waiting here ensures the header is written and the file closed before the recorder is
        // stopped and released under the loop.
        thread?.join()
        audioRecord?.stop()
        audioRecord?.release()
        thread = null
        audioRecord = null
    }

    private fun retrieveFile(): String? {
        val context = NMKApplication.getContext()
        val dest = File(NMKUtil.generateMediaFilename(context))
        dest.parentFile?.mkdirs()
        // On failure the toast is shown and the temp file stays until release() or the next
        // start().
        if (!tempFile().renameTo(dest)) {
            Toast.makeText(context, R.string.error_save_audio, Toast.LENGTH_LONG).show()
            return null
        }
        return dest.path
    }

    private fun threadLoop() {
        val data = ByteArray(bufferSize).apply { fill(0) }
        // Removes a previous capture so "rw" mode does not leave stale bytes past the new end.
        tempFile().delete()

        try {
            // The first 44 bytes are skipped and filled in after the loop, when the data size is
            // known.
            RandomAccessFile(tempFile(), "rw").use { file ->
                file.seek(WAVE_HEADER_SIZE.toLong())
                var dataSize = 0
                while (recording) {
                    val numberRead = audioRecord!!.read(data, 0, data.size)
                    // A negative count is an error code from read; the loop stops and the header
                    // still covers the bytes written so far.
                    if (numberRead < 0) { break }
                    file.write(data, 0, numberRead)
                    // Counts bytes, not samples; one second adds 44100 × 2 = 88200.
                    dataSize += numberRead
                }
                file.seek(0)
                val header = waveHeader(dataSize)
                file.write(header, 0, WAVE_HEADER_SIZE)
            }
        } catch (e: Exception) {
            // The partial file is deleted, so a later rename in retrieveFile fails and returns
            // null.
            Crashlytics.logException(e)
            tempFile().delete()
        }
    }

    // Saving `data` as a 16 bit PCM `RECORDER_CHANNELS` channels elements little-endian .wave file
    // at `RECORDER_SAMPLE_RATE` sample rate.
    private fun waveHeader(dataSize: Int): ByteArray {
        val dataChunkSize = dataSize
        // RIFF fields are little-endian. For 88200 data bytes, ChunkSize is 44 + 88200 − 8 =
        // 88236, ByteRate is 88200, and BlockAlign is 2.
        val buffer = ByteBuffer.allocate(WAVE_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)

        // ChunkID
        buffer.putAscii('R', 'I', 'F', 'F')
        // ChunkSize (RIFF chunk without ChunkID and ChunkSize)
        buffer.putInt(WAVE_HEADER_SIZE + dataChunkSize - 8)
        // RiffType
        buffer.putAscii('W', 'A', 'V', 'E')

        // Format chunk
        // ChunkID
        buffer.putAscii('f', 'm', 't', ' ')
        // ChunkSize
        buffer.putInt(16)
        // Format (PCM)
        buffer.putShort(1)
        // Channels
        buffer.putShort(RECORDER_CHANNELS)
        // SampleRate
        buffer.putInt(RECORDER_SAMPLE_RATE)
        // ByteRate
        buffer.putInt(RECORDER_SAMPLE_RATE * RECORDER_CHANNELS * RECORDER_BPP / 8)
        // BlockAlign (bytes per sample)
        buffer.putShort(RECORDER_CHANNELS * RECORDER_BPP / 8)
        // Bits
        buffer.putShort(RECORDER_BPP)

        // Data chunk
        // ChunkID
        buffer.putAscii('d', 'a', 't', 'a')
        // ChunkSize
        buffer.putInt(dataChunkSize)

        // Guards against a header that is too short or too long for the reserved gap.
        check(buffer.position() == WAVE_HEADER_SIZE)
        return buffer.array()
    }

    // A fixed path in filesDir, shared by the loop, retrieveFile and release(), so every
    // AudioRecorder instance uses the same file.
    fun tempFile(): File {
        return File(NMKApplication.getContext().filesDir, "capture.wav")
    }
}
