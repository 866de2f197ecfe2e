// Stands in for React Native's ViewManager.
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
