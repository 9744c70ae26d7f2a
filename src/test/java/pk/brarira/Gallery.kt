/*
 * Serves test files as if they came from the device's media store, under the gallery.test
 * authority. install empties the shared map and registers the provider, picture writes a blank
 * JPEG of a given size, and add maps any file to a new content URI. query, getType and openFile
 * all look the URI up in that same map, so a URI must be added after install in the same run, or
 * getValue throws.
 */
package pk.brarira

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The device's media store: each picked item is a file, found by its _data column. */
class Gallery : ContentProvider() {
    override fun onCreate() = true

    private fun file(uri: Uri) = files.getValue(uri)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        // With no projection the cursor holds only the _data column; every other requested column
        // gets the text "0".
        val columns = projection ?: arrayOf(MediaStore.MediaColumns.DATA)
        return MatrixCursor(columns).apply {
            addRow(columns.map { if (it == MediaStore.MediaColumns.DATA) file(uri).path else "0" })
        }
    }

    /**
     * The type comes from the file name alone: a name ending in .mp4 gives video/mp4, and anything
     * else, even a .png, gives image/jpeg.
     */
    override fun getType(uri: Uri) = if (file(uri).name.endsWith(".mp4")) "video/mp4" else "image/jpeg"

    /**
     * The file is opened read-only whatever mode the caller asks for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        private val files = mutableMapOf<Uri, File>()

        fun install() {
            files.clear()
            Robolectric.setupContentProvider(Gallery::class.java, "gallery.test")
        }

        /** A JPEG of the given size in the gallery. */
        fun picture(dir: File, name: String, width: Int = 64, height: Int = 48): Uri {
            val file = File(dir.apply { mkdirs() }, name)
            ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
            return add(file)
        }

        fun add(file: File): Uri = Uri.parse("content://gallery.test/${files.size + 1}").also { files[it] = file }
    }
}
