// Stands in for TFLite's Android Interpreter, handing the work to bytedeco's TFLite.
package org.tensorflow.lite

import java.nio.ByteBuffer
import org.bytedeco.javacpp.*
import org.bytedeco.tensorflowlite.*
import org.bytedeco.tensorflowlite.global.tensorflowlite.*

class Interpreter(private val modelBuffer: ByteBuffer) {
  private val model = FlatBufferModel.BuildFromBuffer(BytePointer(modelBuffer), modelBuffer.capacity().toLong())
  private val resolver = BuiltinOpResolver()
  private val interpreter = org.bytedeco.tensorflowlite.Interpreter(null as Pointer?)

  init {
    InterpreterBuilder(model, resolver).apply(interpreter)
    interpreter.AllocateTensors()
  }

  fun run(input: ByteBuffer, output: ByteBuffer) {
    // Returned statuses are ignored; TFLite's Interpreter throws on a size mismatch or failed run.
    TfLiteTensorCopyFromBuffer(interpreter.input_tensor(0), BytePointer(input), input.capacity().toLong())
    interpreter.Invoke()
    TfLiteTensorCopyToBuffer(interpreter.output_tensor(0), BytePointer(output), output.capacity().toLong())
  }

  fun close() {
    interpreter.close()
    model.close()
  }
}
