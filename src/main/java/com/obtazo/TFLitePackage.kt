/*
 * Gives React Native two native modules, TFLiteModule and TFLiteFeetPredictionModule, both built
 * on the same context, and no view managers.
 */
package com.obtazo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class TFLitePackage: ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(TFLiteModule(reactContext), TFLiteFeetPredictionModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
