/*
 * Lets the upload picker tell its host which source to open.
 */
package pk.brarira.upload.callback

interface UploadCallback {

    fun openCamera()

    fun openGallery()
}
