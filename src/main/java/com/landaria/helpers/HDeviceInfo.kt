/*
 * Gathers device, app and push-provider details and packs them into one snapshot object that
 * serializes to JSON. Hardware and OS values are read from Build and system properties once, when
 * HDeviceInfo is first touched. The push values are getters that ask PushProvider for the active
 * provider on every read. DeviceInfo copies all of these into its own fields when it is
 * constructed, and its companion caches a single instance, so later push changes are not seen
 * unless its fields are set directly.
 */
package com.landaria.helpers

import android.icu.util.TimeZone
import android.os.Build
import com.google.gson.GsonBuilder
import com.klaviyo.analytics.Klaviyo
import com.onesignal.OneSignal
import com.landaria.push.PushProvider

//-----------------------------------------------------------------------------------------
//
//		Helper that allow retrieval of device, push, and app information
//
//-----------------------------------------------------------------------------------------
object HDeviceInfo {
  //-----------------------------------------------------------------------------------------
  //		Device
  //-----------------------------------------------------------------------------------------
  val cpuArchitecture: String = System.getProperty("os.arch") ?: "unknown"
  val deviceModel: String = android.os.Build.MODEL
  val deviceManufacturer: String = android.os.Build.MANUFACTURER
  val deviceName: String = android.os.Build.DEVICE
  val deviceBrand: String = android.os.Build.BRAND
  val deviceOsVersion: String = android.os.Build.VERSION.RELEASE
  /**
   * Null below API 24 (N), because android.icu.util.TimeZone exists only from that level;
   * DeviceInfo keeps the null as is.
   */
  val timeZone = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) TimeZone.getDefault().id else null

  //-----------------------------------------------------------------------------------------
  //		App
  //-----------------------------------------------------------------------------------------
  const val deviceOs = "android"
  const val platform = "android"
  const val appId = "com.example.reader"
  const val appVersion = "2.7"

  //-----------------------------------------------------------------------------------------
  //		Push
  //-----------------------------------------------------------------------------------------
  val pushUserId: String
    get() {
      // Each push getter starts from an empty string or false, so a provider with no matching
      // branch yields that default instead of null.
      var id = ""
      if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
        if ("YOUR_ONESIGNAL_APP_ID".isNotEmpty()) {
          id = OneSignal.User.pushSubscription.id
        }
      }
      return id
    }

  val pushExternalId: String
    get() {
      var id = ""
      if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
        if ("YOUR_ONESIGNAL_APP_ID".isNotEmpty()) {
          id = OneSignal.User.externalId
        }
      } else if (PushProvider.getPushProvider() == PushProvider.Klaviyo) {
        // The elvis turns a null from Klaviyo into an empty string, so the property stays
        // non-null.
        id = Klaviyo.getExternalId() ?: ""
      }
      return id
    }

  val pushToken: String
    get() {
      var token = ""
      if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
        if ("YOUR_ONESIGNAL_APP_ID".isNotEmpty()) {
          token = OneSignal.User.pushSubscription.token
        }
      } else if (PushProvider.getPushProvider() == PushProvider.Klaviyo) {
        token = Klaviyo.getPushToken() ?: ""
      }
      return token
    }

  /**
   * Only the OneSignal branch reports a subscription state; under Klaviyo this stays false even
   * when a token is present.
   */
  val pushSubscribed: Boolean
    get() {
      var subscribed = false
      if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
        if ("YOUR_ONESIGNAL_APP_ID".isNotEmpty()) {
          subscribed = OneSignal.User.pushSubscription.optedIn
        }
      }
      return subscribed
    }

  //-----------------------------------------------------------------------------------------
  //		Class definitions
  //-----------------------------------------------------------------------------------------
  class DeviceInfo private constructor() {
    var pushUserId: String? = HDeviceInfo.pushUserId
    var pushExternalId: String? = HDeviceInfo.pushExternalId
    var pushToken: String? = HDeviceInfo.pushToken
    var pushSubscribed: Boolean = HDeviceInfo.pushSubscribed
    var platform: String = HDeviceInfo.platform
    var appId: String = HDeviceInfo.appId
    var appVersion: String = HDeviceInfo.appVersion
    /**
     * Holds the os.arch system property, or "unknown" when that property is absent.
     */
    var hardware: String = HDeviceInfo.cpuArchitecture
    var model: String = HDeviceInfo.deviceModel
    var manufacturer: String = HDeviceInfo.deviceManufacturer
    var name: String = HDeviceInfo.deviceName
    var brand: String = HDeviceInfo.deviceBrand
    var os: String = HDeviceInfo.deviceOs
    var osVersion: String = HDeviceInfo.deviceOsVersion
    var timeZone: String? = HDeviceInfo.timeZone

    /**
     * A new Gson is built on each call and names each key after the field, e.g. osVersion;
     * serializeNulls writes a null timeZone as "timeZone": null instead of dropping the key.
     */
    fun toJsonString(): String {
      return GsonBuilder()
        .serializeNulls()
        .create()
        .toJson(this)
    }

    companion object {
      /**
       * Holds the one snapshot made by getDeviceInfo; nothing here resets it, so it stays for as
       * long as the class is loaded.
       */
      private var deviceInfo: DeviceInfo? = null

      @JvmStatic
      fun getDeviceInfo(): DeviceInfo {
        // Built on the first call and returned unchanged afterwards, so the push fields show the
        // provider state at that first call.
        if (deviceInfo == null) {
          deviceInfo = DeviceInfo();
        }
        return deviceInfo!!;
      }
    }
  }
}
