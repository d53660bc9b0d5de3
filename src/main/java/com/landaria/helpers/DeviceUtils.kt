package com.landaria.helpers

import android.content.Context
import java.util.UUID

/**
 * Retrieves or generates a unique app-specific identifier.
 *
 * This is the app's own identifier, not a device-wide hardware identifier.
 * It is generated once and stored in SharedPreferences for consistency.
 *
 * @param context The application context.
 * @return A unique app ID as a String.
 */
fun getOrCreateAppUniqueId(context: Context): String {
  val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
  var id = prefs.getString("unique_app_id", null)
  // A missing key means this is the first call. The new UUID is saved with apply(), and later
  // calls return that stored value.
  if (id == null) {
    id = UUID.randomUUID().toString()
    prefs.edit().putString("unique_app_id", id).apply()
  }
  return id
}
