/*
 * Sets up the third-party SDKs the app uses and resets them at logout. initLibraries installs the
 * global crash handler, starts Firebase, analytics and the push layer in that order, and records a
 * timing split after each step. configureOneSignal and configureKlaviyo each do nothing unless
 * PushProvider reports their own provider. Both Klaviyo paths fetch the Firebase messaging token
 * asynchronously, save it in preferences and pass it to Klaviyo, unless the saved notifications
 * switch is off. clearLibraries reads the login config to decide how much to reset.
 */
package com.landaria.helpers

import android.content.Context
import android.content.Intent
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.klaviyo.analytics.Klaviyo
import com.onesignal.OneSignal
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.landaria.config.entities.AppConfig
import com.landaria.global.App
import com.landaria.global.GlobalExceptionHandler
import com.landaria.loginregister.HUser
import com.landaria.push.NotificationCommon
import com.landaria.push.PushProvider
import com.landaria.ws.utils.UPersistent
import org.json.JSONObject

object HLibrariesWithPrivateData  {
  @JvmStatic
  fun configureOneSignal(contextForNotification: Context?) {
    // Returns before any OneSignal call when another provider is active, so a null context is
    // accepted then; otherwise the !! below throws on null.
    if (PushProvider.getPushProvider() != PushProvider.OneSignal) return

    // OneSignal Initialization
    if ("YOUR_ONESIGNAL_APP_ID".isEmpty()) return
    OneSignal.initWithContext(contextForNotification!!, "YOUR_ONESIGNAL_APP_ID")

    // The listener keeps a reference to contextForNotification and starts each tap's activity from
    // it; the url entry of additionalData, or null when missing or unreadable, decides the intent.
    OneSignal.Notifications.addClickListener(object : INotificationClickListener {
      override fun onClick(event: INotificationClickEvent) {
        val notificationObj = event.notification
        val data = notificationObj.additionalData
        val urlString: String? = getJsonString(data, "url")
        val tabIntent: Intent = NotificationCommon.prepareNotificationIntent(urlString)

        contextForNotification.startActivity(tabIntent)
      }
    })
  }

  @JvmStatic
  fun configureKlaviyo(ctx: Context?) {
    // Klaviyo is initialized only when it is the selected provider; the token step that follows is
    // the same as in klaviyoSetPush.
    if (PushProvider.getPushProvider() != PushProvider.Klaviyo) return
    //----------------------------------------------------------
    //		Klaviyo
    //----------------------------------------------------------
    Klaviyo.initialize("", ctx!!)
    // The saved switch defaults to true, so a device that never stored it still registers its
    // token.
    val switchForAllNotifications = UPersistent.getBoolean(ctx, "switchForAllNotifications", true)
    if (switchForAllNotifications) {
      // getToken is asynchronous: the token reaches preferences and Klaviyo only in the success
      // callback, and with no failure listener a failed fetch changes neither.
      FirebaseMessaging.getInstance().getToken()
        .addOnSuccessListener { pushToken ->
          UPersistent.setString(ctx, pushToken, HUser.SHARED_PREF_TOKEN_KLAVIYO)
          Klaviyo.setPushToken(pushToken)
        }
    }
  }

  /**
   * Repeats the token registration of configureKlaviyo without calling Klaviyo.initialize.
   */
  @JvmStatic
  fun klaviyoSetPush(ctx: Context?) {
    if (PushProvider.getPushProvider() != PushProvider.Klaviyo) return
    //----------------------------------------------------------
    //		Klaviyo
    //----------------------------------------------------------
    val switchForAllNotifications = UPersistent.getBoolean(ctx!!, "switchForAllNotifications", true)
    if (switchForAllNotifications) {
      FirebaseMessaging.getInstance().getToken()
        .addOnSuccessListener { pushToken ->
          UPersistent.setString(ctx, pushToken, HUser.SHARED_PREF_TOKEN_KLAVIYO)
          Klaviyo.setPushToken(pushToken)
        }
    }
  }


  /**
   * Order matters: the crash handler is installed before the other libraries start, so a crash
   * during their setup reaches it, and Firebase is initialized ahead of analytics and push.
   */
  @JvmStatic
  fun initLibraries(ctx: Context?) {
    //-----------------------------------------------------------------------------------------
    //		Initialize libraries
    //-----------------------------------------------------------------------------------------
    // Set the default exception handler ASAP.
    Thread.setDefaultUncaughtExceptionHandler(
      GlobalExceptionHandler(App.get(), Thread.getDefaultUncaughtExceptionHandler())
    )

    //----------------------------------------------------------
    //		Crashlytics
    //----------------------------------------------------------
    FirebaseApp.initializeApp(ctx!!)
    App.timings.addSplit("initialize Crashlytics ")

    //----------------------------------------------------------
    //		Analytics setup
    //----------------------------------------------------------
    HAnalytics.instance().initialSetup(App.get())
    App.timings.addSplit("initialize Analytics ")

    //----------------------------------------------------------
    //		Push notifications setup
    //----------------------------------------------------------
    HPush.init(ctx)
    // Cached push items in the local database are wiped on every startup, after HPush.init has
    // run.
    HPush.clearAllPushItemsInDb(ctx)
    App.timings.addSplit("Clear the cached list of push notifications ")
    App.timings.dumpToLog()
  }

  @JvmStatic
  fun clearLibraries(ctx: Context?) {
    // clearLibrariesOnLogout chooses a full reset: when it is false, analytics is kept and
    // HPush.clear receives false, while the stored push items are cleared either way.
    val clearAll = AppConfig.instance().login.clearLibrariesOnLogout

    //----------------------------------------------------------
    //		Analytics
    //----------------------------------------------------------
    if (clearAll) {
      HAnalytics.instance().clear(ctx)
    }

    //----------------------------------------------------------
    //		Push
    //----------------------------------------------------------
    HPush.clear(ctx, clearAll)
    HPush.clearAllPushItemsInDb(ctx)
  }

  /**
   * Returns null when json is null, when the key is missing, or when getString throws; errors are
   * printed instead of rethrown, so a bad payload cannot break the click handler.
   */
  private fun getJsonString(json: JSONObject?, key: String): String? {
    var result: String? = null
    try {
      if (json != null && json.has(key)) {
        result = json.getString(key)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return result
  }
}
