/*
 * Runs REDMODEL on a photo named by a content URI and hands JavaScript the raw output plus
 * timings. The decoded bitmap is resized to 380x380 and packed as float32 RGB with shape
 * 1x380x380x3 for the model. A decode failure ends the call early with only an error string.
 * Otherwise the callback receives strings for each output value, then the load time and the run
 * time in milliseconds.
 */
package com.obtazo

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.obtazo.ml.REDMODEL
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.DataType
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

class TFLiteModule(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
  /**
   * React Native registers the module under this returned name, which JavaScript must use
   * verbatim.
   */
  override fun getName(): String {
    return "TFLiteModule"
  }

  val context: Context = reactContext.applicationContext

  lateinit var bitmap: Bitmap

  @ReactMethod
  @Throws(IOException::class)
  fun runModel(uri: String, callback: Callback) {
    try {
      bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, Uri.parse(uri))
    } catch (e: Exception) {
      callback.invoke(e.toString())
      return
    }


    val res = Arguments.createArray()

    val start = System.nanoTime()
    val model = REDMODEL.newInstance(context)
    val modelLoadingTimeEnd = System.nanoTime()

    // The filter flag smooths the downscale, and the fixed 380 size must match the 380x380 input
    // buffer below or loadBuffer fails.
    val image = Bitmap.createScaledBitmap(bitmap, 380, 380, true)
    val tensorImage = TensorImage(DataType.FLOAT32)
    tensorImage.load(image)

    val inputFeature0 = TensorBuffer.createFixedSize(intArrayOf(1, 380, 380, 3), DataType.FLOAT32)

    inputFeature0.loadBuffer(tensorImage.buffer)

    // Runs model inference and gets result.
    val outputs = model.process(inputFeature0)
    val outputFeature0 = outputs.outputFeature0AsTensorBuffer
    val modelRunningTimeEnd = System.nanoTime()

    // Values are sent as strings, so JavaScript must parse them back to numbers.
    for(x: Float in outputFeature0.floatArray) {
      res.pushString(x.toString())
    }

    // Only the model's creation is timed here, and sub-millisecond durations report as 0.
    val modelLoadingTime = TimeUnit.MILLISECONDS.convert(modelLoadingTimeEnd - start, TimeUnit.NANOSECONDS)
    val modelRunningTime = TimeUnit.MILLISECONDS.convert(modelRunningTimeEnd - modelLoadingTimeEnd, TimeUnit.NANOSECONDS)

    res.pushString(modelLoadingTime.toString())
    res.pushString(modelRunningTime.toString())

    // The model is closed only after the callback has been invoked.
    callback.invoke(res)

    // Releases model resources if no longer used.
    model.close()
  }
}
