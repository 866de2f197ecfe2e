// Stands in for React Native's bridge, whose native libraries do not load on a JVM.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class WritableArray: ArrayList<String>() {
  fun pushString(value: String) = add(value)
}

object Arguments {
  fun createArray() = WritableArray()
}

fun interface Callback {
  fun invoke(vararg args: Any?)
}

annotation class ReactMethod

class ReactApplicationContext(base: Context): ContextWrapper(base)

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext): NativeModule
