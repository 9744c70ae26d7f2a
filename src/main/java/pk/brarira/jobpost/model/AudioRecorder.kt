/*
 * Records microphone audio as 16-bit mono PCM at 8000 Hz into a WAV file. start opens an
 * AudioRecord and launches a thread that reads samples while the volatile isRecording flag is
 * true, appending them as little-endian bytes to an in-memory list that begins with a 44-byte
 * header. stop clears the flag and releases the recorder. Only after the loop ends are the header
 * sizes filled in and the whole list written at once, so the file holds nothing until recording
 * stops.
 */
package pk.brarira.jobpost.model

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread
import kotlin.experimental.and

class AudioRecorder(val context: Context) {
    private var recordingThread: Thread? = null
    private var recorder: AudioRecord? = null
    /**
     * Written by the caller's thread in start and stop and read by the recording loop, so it must
     * stay volatile for the loop to see stop.
     */
    @Volatile
    private var isRecording = false

    companion object {
        const val RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO
        const val RECORDER_SAMPLE_RATE = 8000
        const val RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT
        /**
         * Samples read per batch; 1024 samples give 2048 bytes per pass.
         */
        var BufferElements2Rec = 1024
        const val NUMBER_CHANNELS: Short = 1
        const val BITS_PER_SAMPLE: Short = 16
        /**
         * 8000 × 1 × 16 / 8 = 16000 bytes per second, the same value set by hand in header bytes
         * 28 and 29.
         */
        const val BYTE_RATE = RECORDER_SAMPLE_RATE * NUMBER_CHANNELS * BITS_PER_SAMPLE / 8
    }


    fun start(filePath: String) {
        recorder = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            RECORDER_SAMPLE_RATE,
            RECORDER_CHANNELS,
            RECORDER_AUDIO_ENCODING,
            maxOf(512, AudioRecord.getMinBufferSize(RECORDER_SAMPLE_RATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING))
        )
        recorder?.startRecording()
        isRecording = true
        recordingThread = thread(start = true) { writeAudioDataToFile(filePath) }
    }

    fun stop() {
        // A second call, or a call before start, finds recorder null and does nothing.
        recorder?.let {
            isRecording = false
            it.stop()
            it.release()
            recordingThread = null
            recorder = null
        }
    }

    /**
     * Splits each sample into its low byte then its high byte. For example, 0x1234 becomes 0x34,
     * 0x12, and -2 (0xFFFE) becomes 0xFE, 0xFF. The source array is zeroed as it goes.
     */
    private fun short2byte(sData: ShortArray): ByteArray {
        val bufferSize = sData.size
        val bData = ByteArray(bufferSize * 2)
        for (i in 0 until bufferSize) {
            bData[i * 2] = (sData[i] and 0x00FF).toByte()
            bData[i * 2 + 1] = (sData[i].toInt() shr 8).toByte()
            sData[i] = 0
        }
        return bData
    }

    private fun writeAudioDataToFile(path: String) {
        val sData = ShortArray(BufferElements2Rec)
        var os: FileOutputStream? = null
        // If the file cannot be opened, audio is still gathered in memory but nothing is written,
        // since os stays null.
        try {
            os = FileOutputStream(path)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        val audioData = ArrayList<Byte>()
        val header = wavFileHeader()
        for (i in header.indices) audioData.add(header[i])
        while (isRecording) {
            // A null recorder yields 0 and a negative error code is clamped to 0 below, so a
            // failed read adds no bytes; otherwise only the first read × 2 bytes are kept.
            val read = recorder?.read(sData, 0, BufferElements2Rec) ?: 0
            try {
                // appends the samples read to the in-memory buffer
                val bData = short2byte(sData)
                for (i in 0 until maxOf(read, 0) * 2) audioData.add(bData[i])
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        updateHeaderInformation(audioData)
        os?.write(audioData.toByteArray())
        if (os != null) {
            try {
                os.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Writes both sizes little-endian into the 44-byte header. For example, 1 s of audio gives
     * fileSize 16044, so ChunkSize 16036 (all that follows its own 8 bytes), and contentSize 16000.
     */
    private fun updateHeaderInformation(byteData: ArrayList<Byte>) {
        val fileSize = byteData.size
        val contentSize = fileSize - 44
        val chunkSize = fileSize - 8

        // ChunkSize
        byteData[4] = (chunkSize and 0xff).toByte()
        byteData[5] = (chunkSize shr 8 and 0xff).toByte()
        byteData[6] = (chunkSize shr 16 and 0xff).toByte()
        byteData[7] = (chunkSize shr 24 and 0xff).toByte()

        // Subchunk2Size
        byteData[40] = (contentSize and 0xff).toByte()
        byteData[41] = (contentSize shr 8 and 0xff).toByte()
        byteData[42] = (contentSize shr 16 and 0xff).toByte()
        byteData[43] = (contentSize shr 24 and 0xff).toByte()
    }

    private fun wavFileHeader(): ByteArray {
        val header = ByteArray(44)
        header[0] = 'R'.toByte() // RIFF/WAVE header
        header[1] = 'I'.toByte()
        header[2] = 'F'.toByte()
        header[3] = 'F'.toByte()
        header[4] = (0x00 and 0xff).toByte() // Chunk size is updated later
        header[5] = (0x00 shr 8 and 0xff).toByte()
        header[6] = (0x00 shr 16 and 0xff).toByte()
        header[7] = (0x00 shr 24 and 0xff).toByte()
        header[8] = 'W'.toByte()
        header[9] = 'A'.toByte()
        header[10] = 'V'.toByte()
        header[11] = 'E'.toByte()
        header[12] = 'f'.toByte() // 'fmt ' chunk
        header[13] = 'm'.toByte()
        header[14] = 't'.toByte()
        header[15] = ' '.toByte()
        header[16] = 16.toByte() // 4 bytes: size of 'fmt ' chunk
        header[17] = 0.toByte()
        header[18] = 0.toByte()
        header[19] = 0.toByte()
        // Format 1 is uncompressed PCM, matching the 16-bit encoding the recorder uses.
        header[20] = 1.toByte() // format = 1
        header[21] = 0.toByte()
        header[22] = NUMBER_CHANNELS.toByte()
        header[23] = 0.toByte()
        header[24] =
            64.toByte() // sample rate (0x00001f40)
        header[25] = 31.toByte()
        header[26] = 0.toByte()
        header[27] = 0.toByte()
        header[28] =
            128.toByte() // byte rate (0x00003e80) RECORDER_SAMPLE_RATE * NUMBER_CHANNELS * BITS_PER_SAMPLE / 8
        header[29] = 62.toByte()
        header[30] = 0.toByte()
        header[31] = 0.toByte()
        // 1 channel × 16 bits / 8 = 2 bytes per sample frame.
        header[32] = (NUMBER_CHANNELS * BITS_PER_SAMPLE / 8).toByte() // block align
        header[33] = 0.toByte()
        header[34] = BITS_PER_SAMPLE.toByte() // bits per sample
        header[35] = 0.toByte()
        header[36] = 'd'.toByte()
        header[37] = 'a'.toByte()
        // Copies the letters already set at 14 and 37 to finish the four-byte data subchunk tag.
        header[38] = header[14]
        header[39] = header[37]
        header[40] = (0x00 and 0xff).toByte() // Subchunk2Size is updated later
        header[41] = (0x00 shr 8 and 0xff).toByte()
        header[42] = (0x00 shr 16 and 0xff).toByte()
        header[43] = (0x00 shr 24 and 0xff).toByte()
        return header
    }

}
