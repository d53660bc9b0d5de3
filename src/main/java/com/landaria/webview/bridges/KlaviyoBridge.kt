/*
 * Forwards named events from web page JavaScript, with JSON parameters, to KlaviyoHelper.
 */
package com.landaria.webview.bridges

import android.webkit.JavascriptInterface
import com.landaria.helpers.KlaviyoHelper

class KlaviyoBridge {
	/**
	 * Without this annotation, scripts in the WebView cannot call this method.
	 */
	@JavascriptInterface
	fun __bridgeKlaviyoEvent(
		eventName: String,
		paramsJson: String,
	) {
		KlaviyoHelper.trackCustomEvent(eventName, paramsJson)
	}
}
