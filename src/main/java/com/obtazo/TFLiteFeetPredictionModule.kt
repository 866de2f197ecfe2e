/*
 * Exposes to React Native a callback method that reads an image from a content URI, runs it
 * through FEETMODEL and reports the result. The image is decoded into the shared bitmap field,
 * scaled to 380x380 and copied into a float32 tensor. The callback then receives either an error
 * string or an array of output values followed by two timings.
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
import com.obtazo.ml.FEETMODEL
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.DataType
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

class TFLiteFeetPredictionModule(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
  /**
   * JavaScript reaches the module by this exact string, so it must stay distinct from
   * TFLiteModule's name.
   */
  override fun getName(): String {
    return "TFLiteFeetPredictionModule"
  }

  val context: Context = reactContext.applicationContext

  lateinit var bitmap: Bitmap

  @ReactMethod
  @Throws(IOException::class)
  fun runModel(uri: String, callback: Callback) {
    try {
      // On failure the callback gets a plain string instead of an array, so the caller must check
      // which one arrived.
      bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, Uri.parse(uri))
    } catch (e: Exception) {
      callback.invoke(e.toString())
      return
    }


    val res = Arguments.createArray()

    val start = System.nanoTime()
    val model = FEETMODEL.newInstance(context)
    val modelLoadingTimeEnd = System.nanoTime()

    val image = Bitmap.createScaledBitmap(bitmap, 380, 380, true)
    val tensorImage = TensorImage(DataType.FLOAT32)
    tensorImage.load(image)

    // loadBuffer needs an exact size match: 1*380*380*3 floats at 4 bytes each is 1,732,800 bytes.
    val inputFeature0 = TensorBuffer.createFixedSize(intArrayOf(1, 380, 380, 3), DataType.FLOAT32)

    inputFeature0.loadBuffer(tensorImage.buffer)

    // Runs model inference and gets result.
    val outputs = model.process(inputFeature0)
    val outputFeature0 = outputs.outputFeature0AsTensorBuffer
    val modelRunningTimeEnd = System.nanoTime()

    // Each output float is pushed first, so N outputs yield an array of N+2 strings with the two
    // timings last.
    for(x: Float in outputFeature0.floatArray) {
      res.pushString(x.toString())
    }

    // The conversion truncates, so 1,999,999 ns becomes 1 ms.
    val modelLoadingTime = TimeUnit.MILLISECONDS.convert(modelLoadingTimeEnd - start, TimeUnit.NANOSECONDS)
    // This interval begins after the model loads, so it includes scaling and tensor conversion as
    // well as inference.
    val modelRunningTime = TimeUnit.MILLISECONDS.convert(modelRunningTimeEnd - modelLoadingTimeEnd, TimeUnit.NANOSECONDS)

    res.pushString(modelLoadingTime.toString())
    res.pushString(modelRunningTime.toString())

    callback.invoke(res)

    // Releases model resources if no longer used.
    model.close()
  }
}
