/*
 * Gathers fixed string keys, tags and one integer limit in one object, so code that stores a value
 * and code that reads it back can share a single definition.
 */
package pk.brarira.utils

object Constants {

    const val KEY_USER_TOKEN = "keyUserToken"
    const val KEY_CNIC = "keyCNIC"
    const val ALLOW_VIDEO_SIZE_IN_MBS = 30

    const val KEY_VIDEO_DEST_PATH = "keyVideoDestPath"
    const val KEY_VIDEO_PATH = "keyVideoPath"
    const val KEY_COMPRESSED_PATH = "keyCompressedPath"
    const val KEY_API_CALL_SUCC = "keyApiCallSucc"

    const val TAG_COMPRESS_VIDEO = "tagCompressVideo"
    const val TAG_UPLOAD_VIDEO = "tagUploadVideo"
    const val VIDEO_WORK = "videoUploading"
    const val VIDEO_AID_WORK = "videoAidUploading"
    const val VIDEO_DISCLAIMER_WORK = "videoDisclaimerUploading"

    /**
     * These keys have different string values from the similarly named ones above, so a value
     * stored under one key is not found under the other.
     */
    const val KEY_COMPRESSED_PATH_UPLOAD_WORKER = "key_compressed_path"
    const val KEY_USER_TOKEN_UPLOAD_WORKER = "key_user_token"
    const val KEY_CNIC_UPLOAD_WORKER = "key_cnic"

    const val PICKED_DOST_NAME = "dostName"
    const val SAVED_DOST_NAME = "saveDostName"

}
