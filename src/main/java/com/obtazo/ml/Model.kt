/*
 * Runs a TFLite model stored as an app asset: the constructor maps the file and builds an
 * interpreter, process runs one inference per call, and close frees the interpreter. The
 * subclasses differ only in asset name.
 */
package com.obtazo.ml

import android.content.Context
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.FileUtil
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

open class Model(context: Context, assetName: String) {
  private val interpreter = Interpreter(FileUtil.loadMappedFile(context, assetName))

  class Outputs(val outputFeature0AsTensorBuffer: TensorBuffer)

  fun process(inputFeature0: TensorBuffer): Outputs {
    // Each call gets a fresh 1x3 float buffer (12 bytes), so the model's first output must be
    // exactly three floats.
    val outputFeature0 = TensorBuffer.createFixedSize(intArrayOf(1, 3), DataType.FLOAT32)
    interpreter.run(inputFeature0.buffer, outputFeature0.buffer)
    return Outputs(outputFeature0)
  }

  fun close() = interpreter.close()
}

class REDMODEL(context: Context): Model(context, "REDMODEL.tflite") {
  companion object { fun newInstance(context: Context) = REDMODEL(context) }
}

class FEETMODEL(context: Context): Model(context, "FEETMODEL.tflite") {
  companion object { fun newInstance(context: Context) = FEETMODEL(context) }
}
