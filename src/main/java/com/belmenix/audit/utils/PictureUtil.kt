/*
 * Launches camera or gallery intents and imports their results as oriented, optionally downscaled
 * JPEGs at generated media paths. For the camera, takePicture has the camera write into a fixed
 * capture.jpg. importTakenPicture, called after the result arrives, then converts that file with a
 * 1024-pixel cap and deletes it. Gallery picks go through importChosenPictures, which converts
 * each selected URI without a size cap. Each conversion opens the source three times: once for its
 * bounds, once for EXIF and once for its pixels.
 */
@file:JvmName("PictureUtil")

package com.belmenix.audit.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.Toast
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.crashlytics.android.Crashlytics
import com.belmenix.audit.NMKApplication
import com.belmenix.audit.R
import com.belmenix.audit.providers.MediaFileProvider
import com.belmenix.audit.utils.ehsq.NMKUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Bound in pixels for the longer side of camera pictures.
 */
private const val TAKEN_PICTURE_MAX_SIZE = 1024

fun takePicture(fragment: Fragment, requestCode: Int) {
    val context = fragment.requireContext()
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // With no camera activity, nothing is launched and the caller gets no result.
    if (takePictureIntent.resolveActivity(context.packageManager) == null) {
        // XXX: show error?
        return
    }
    val file = captureFile(context)
    // A content URI lets the camera app write into this app's private filesDir.
    val imageUri = MediaFileProvider.createUri(context, file.path, null, null)
    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
    // Every matching activity gets write access because the one the user picks is not known
    // beforehand.
    grantWriteUriPermission(takePictureIntent, imageUri)
    fragment.startActivityForResult(takePictureIntent, requestCode)
}

fun choosePictures(fragment: Fragment, requestCode: Int) {
    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    galleryIntent.setType("image/*")
    // Multiple picks arrive in clipData, which getUrisFromMediaStoreIntent reads.
    galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    fragment.startActivityForResult(galleryIntent, requestCode)
}

fun importTakenPicture(fragment: Fragment): String? {
    val context = fragment.requireContext()

    val capturedFile = captureFile(context)
    return try {
        val capturedFileUri = Uri.fromFile(capturedFile)
        importPicture(capturedFileUri, TAKEN_PICTURE_MAX_SIZE)
    } catch (e: Exception) {
        Crashlytics.logException(e)
        Toast.makeText(context, R.string.error_save_image, Toast.LENGTH_LONG).show()
        null
    } finally {
        // The capture is deleted on success and on failure alike, so it can only be imported once.
        capturedFile.delete()
    }
}

fun importChosenPictures(fragment: Fragment, data: Intent): List<String> {
    val context = fragment.requireContext()

    try {
        val uris = getUrisFromMediaStoreIntent(data)
        // Int.MAX_VALUE makes ratio 1, sampling 1 and scaling 1, so gallery pictures keep full
        // size. A failure on any URI returns an empty list, even if earlier pictures were already
        // written.
        return uris.map { uri -> importPicture(uri, Int.MAX_VALUE) }
    } catch (e: Exception) {
        Crashlytics.logException(e)
        Toast.makeText(context, R.string.error_save_image, Toast.LENGTH_LONG).show()
        return listOf()
    }
}

/**
 * Destination file for a captured picture
 */
private fun captureFile(context: Context): File {
    return File(context.filesDir, "capture.jpg")
}

/**
 * Grant write access to a Uri passed to another app.
 */
private fun grantWriteUriPermission(intent: Intent, uri: Uri) {
    val context = NMKApplication.getContext()
    val resInfoList = context.packageManager.queryIntentActivities(
        intent, PackageManager.MATCH_DEFAULT_ONLY)
    for (resolveInfo in resInfoList) {
        context.grantUriPermission(
            resolveInfo.activityInfo.packageName,
            uri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
}

/**
 * Get the Uris returned in an intent from MediaStore.ACTION_PICK
 */
private fun getUrisFromMediaStoreIntent(data: Intent) : List<Uri> {
    val clipData = data.clipData

    return if (clipData == null) { // Single selected image
        // A missing URI throws here, and the caller's catch reports it.
        listOf(data.data!!)
    } else { // Maybe multiple selected images
        (0 until clipData.itemCount).map { clipData.getItemAt(it).uri!! }
    }
}

/**
 * Import a photo scaled to fit in a bounding box of the given size in
 * pixels and return the destination file path.
 *
 * @throws Exception on file access errors
 */
private fun importPicture(source: Uri, size: Int): String {
    val path = NMKUtil.generateMediaFilename(NMKApplication.getContext())
    val dest = File(path)
    dest.parentFile?.mkdirs()
    processPhoto(source, path, size)
    return path
}

private fun processPhoto(source: Uri, path: String, size: Int) {
    val bitmapSize = readBitmapSize(source)
    // Example: 4032×3024 with size 1024 gives ratio 3.9375. toInt makes that 3, and
    // previousPowerOfTwo makes it 2. Scaling is then 2 / 3.9375 ≈ 0.508, so the decoded 2016×1512
    // becomes 1024×768.
    val ratio = maxOf(1.0, maxOf(bitmapSize.width, bitmapSize.height) / size.toDouble())
    // The decoder's sampling step comes first, and the matrix scale makes up the rest.
    val samplingSize = previousPowerOfTwo(ratio.toInt())
    val scaling = (samplingSize / ratio).toFloat()

    readExif(source).let { exif ->
        orientationMatrix(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)).run {
            postScale(scaling, scaling)

            decodeBitmap(source, samplingSize)
                .let {
                    // The bitmap is oriented and scaled in one filtered pass, then written as JPEG
                    // at quality 70.
                    Bitmap.createBitmap(it, 0, 0, it.width, it.height, this, true)
                }
                .let { bitmap ->
                    FileOutputStream(path).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)
                    }
                }
        }
    }
}

/**
 * Each reader opens and closes its own descriptor through use.
 */
private fun readExif(uri: Uri): ExifInterface = openFileDescriptor(uri, "r").use { descriptor ->
    ExifInterface(FileInputStream(descriptor.fileDescriptor))
}

private fun readBitmapSize(uri: Uri): Size = openFileDescriptor(uri, "r").use { descriptor ->
    val options = BitmapFactory.Options()
    // Only outWidth and outHeight are filled; no pixels are decoded.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, options)
    Size(options.outWidth, options.outHeight)
}

private fun decodeBitmap(uri: Uri, samplingSize: Int): Bitmap =
    openFileDescriptor(uri, "r").use { descriptor ->
        val options = BitmapFactory.Options()
        // The decoder keeps one pixel out of samplingSize in each dimension.
        options.inSampleSize = samplingSize
        BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, options)
    }

private fun openFileDescriptor(uri: Uri, mode: String): ParcelFileDescriptor {
    val context = NMKApplication.getContext()
    // A null descriptor becomes a plain Exception, which the import callers catch.
    return context.contentResolver.openFileDescriptor(uri, mode) ?: throw Exception()
}

/**
 * Make a Matrix to rotate and scale a bitmap according to its
 * [ExifInterface.TAG_ORIENTATION].
 */
private fun orientationMatrix(exifOrientation: Int) = Matrix().apply {
    // The mirrored orientations combine a rotation with a horizontal flip; unknown values leave
    // the identity.
    when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(270f)
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> postScale(-1f, 1f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
            postRotate(180f)
            postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_TRANSPOSE -> {
            postRotate(90f)
            postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_TRANSVERSE -> {
            postRotate(270f)
            postScale(-1f, 1f)
        }
    }
}

/**
 * @return x == 0 ? 0 : the largest power of 2 less than or equal to x.
 */
private fun previousPowerOfTwo(x: Int): Int {
    require (x >= 0)

    var t = x
    // The shifts copy the highest set bit into every lower bit; for example, 5 (101) becomes 7
    // (111).
    t = t or (t shr 1)
    t = t or (t shr 2)
    t = t or (t shr 4)
    t = t or (t shr 8)
    t = t or (t shr 16)
    // Subtracting the lower bits keeps only the top one; for 7 that gives 7 − 3 = 4, and 0 stays
    // 0.
    return t - (t shr 1)
}
