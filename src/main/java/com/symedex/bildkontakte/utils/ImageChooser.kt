/*
 * Starts the camera or a content picker from a Fragment and turns a successful result into a
 * PhotoImportEvent posted on the default EventBus. The host must pass its onActivityResult
 * arguments to handleActivityResult, which dispatches on the two private request codes. The camera
 * path relies on captureImage having set _uri on this same instance. The context is held weakly,
 * so once it is gone captureImage does nothing and the unsupported-image toast is skipped.
 */
package com.symedex.bildkontakte.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.data.events.PhotoImportEvent
import de.velvetia.bildkontakte.R
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference

class ImageChooser private constructor(private val weakContext: WeakReference<Context?>, val activityStarter: (Intent, Int) -> Unit) {
    companion object {
        /**
         * These request codes are matched in handleActivityResult, and a result with any other
         * code is ignored.
         */
        private const val CAPTURE_IMAGE_REQ_CODE = 23151
        private const val GET_IMAGE_CONTENT_REQ_CODE = 23152

        @JvmStatic
        fun create(fragment: Fragment): ImageChooser {
            return ImageChooser(WeakReference(fragment.context)) { intent, i -> fragment.startActivityForResult(intent, i) }
        }
    }

    private var _uri: Uri? = null
    val imageUri: Uri?
        get() = _uri

    private fun handleCaptureImage(data: Intent?) {
        if (_uri == null) {
            imageNotSupported()
            return
        }

        EventBus.getDefault().post(PhotoImportEvent(_uri!!))
    }

    private fun handleGetImageContent(data: Intent?) {
        // A missing Intent or a null data Uri posts nothing and shows no toast.
        data?.data?.let { photodata: Uri ->
            EventBus.getDefault().post(PhotoImportEvent(photodata))
        }
    }

    private fun imageNotSupported() {
        weakContext.get()?.also {
            Toast.makeText(it, R.string.pictures_add_a_photo_not_supported, Toast.LENGTH_LONG).show()
        }
    }

    fun captureImage() {
        weakContext.get()?.also {

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The File given to FileProvider and the Uri kept in _uri name the same file, so the
            // result is read from where the camera wrote it.
            val urlFile = Utils.getOutputMediaFile(true, it)
            val fileUri = Uri.fromFile(urlFile)

            _uri = fileUri

            // Below API 24 the raw file Uri is passed. From API 24 on, a FileProvider content Uri
            // with read and write grants is passed; its authority must match a provider declared
            // in the manifest, or getUriForFile throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            }
            else {
                val uri = FileProvider.getUriForFile(it, "com.symedex.bildkontakte.fileprovider", urlFile)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }

            activityStarter(intent, CAPTURE_IMAGE_REQ_CODE)
            BildkontakteApp.instance.trackScreenView("MeineBilder/Kamera")
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            CAPTURE_IMAGE_REQ_CODE   -> handleCaptureImage(data)
            GET_IMAGE_CONTENT_REQ_CODE -> handleGetImageContent(data)
        }

    }

    fun loadImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        activityStarter(intent, GET_IMAGE_CONTENT_REQ_CODE)
    }

}
