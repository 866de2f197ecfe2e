/*
 * Robolectric tests that build the package's modules and call each one's only @ReactMethod by
 * reflection with a photo URI and a callback. Example prints the results for the photo named by
 * the image system property, and TFLitePackageTest writes solid-colour PNGs and checks what is
 * called back.
 */
package com.obtazo

import android.content.ContentResolver
import android.graphics.*
import android.net.Uri
import android.provider.MediaStore
import com.facebook.react.bridge.*
import java.io.*
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*

// Reads the photo as Android does; Robolectric's getBitmap returns a blank bitmap.
@Implements(MediaStore.Images.Media::class)
class ShadowMedia {
  companion object {
    @Implementation @JvmStatic
    fun getBitmap(cr: ContentResolver, url: Uri) = cr.openInputStream(url)!!.use { BitmapFactory.decodeStream(it) }
  }
}

// As React Native does: modules from the package, each @ReactMethod called by reflection.
fun createModules() = TFLitePackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))

fun runModel(module: NativeModule, uri: String, callback: Callback) {
  // single throws unless the module has exactly one public @ReactMethod, and that method must
  // accept a URI string and a callback.
  module.javaClass.methods.single { it.isAnnotationPresent(ReactMethod::class.java) }.invoke(module, uri, callback)
}

@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    // The image system property must hold a photo path, or File throws.
    val uri = Uri.fromFile(File(System.getProperty("image"))).toString()
    for (module in createModules()) runModel(module, uri) { println("${module.getName()} ${it[0]}") }
  }
}

@RunWith(RobolectricTestRunner::class)
class TFLitePackageTest {
  @get:Rule val folder = TemporaryFolder()
  val calls = mutableListOf<Any?>()

  fun run(name: String, photo: File) {
    runModel(createModules().single { it.getName() == name }, Uri.fromFile(photo).toString()) { calls += it.single() }
  }

  fun photo(color: Int): File {
    val file = folder.newFile()
    // A 400x400 bitmap of one colour, saved as lossless PNG, so every pixel keeps that exact
    // colour.
    file.outputStream().use { Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
  }

  fun assertCalledBack(vararg mean: Float) {
    val res = calls.single() as List<*>
    // Three decimal strings and then two integers, e.g. [255.0, 0.0, 0.0, 12, 3].
    assertTrue("$res", "$res".matches(Regex("\\[([\\d.]+, ){3}\\d+, \\d+]")))
    // Each expected mean may be off by up to 1, so a parsed 254.6 passes for 255.
    mean.forEachIndexed { i, value -> assertEquals(value, (res[i] as String).toFloat(), 1f) }
  }

  @Test
  fun redModelCallsBackMeanColourAndTimings() {
    run("TFLiteModule", photo(Color.RED))
    assertCalledBack(255f, 0f, 0f)
  }

  @Test
  fun feetModelCallsBackMeanColourAndTimings() {
    run("TFLiteFeetPredictionModule", photo(Color.rgb(0, 200, 100)))
    assertCalledBack(0f, 200f, 100f)
  }

  @Test
  fun missingPhotoCallsBackFileNotFound() {
    for (module in createModules()) runModel(module, "file:///none.png") { calls += it.single() }
    // Exactly two recorded arguments must print as a FileNotFoundException, one for each module.
    assertEquals(2, calls.count { "$it".startsWith("java.io.FileNotFoundException") })
  }
}
