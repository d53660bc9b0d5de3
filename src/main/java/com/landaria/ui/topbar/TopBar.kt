/*
 * Builds a toolbar whose look and visibility come from AppConfig, both at construction and on each
 * navigation. The init block inflates the layout and binds the logo, loading container, overlay
 * and spinner views. It then applies logo, background and loading colours, and hides the whole bar
 * when the top bar is disabled in config. For each URL, update decides whether to show this
 * toolbar with its navigation icon or the activity's floating back button. That choice draws on an
 * ITopBarCommunicator and a shared flag on FWebViewAbstract, while showLoading and hideLoading
 * toggle the three loading views together.
 */
package com.landaria.ui.topbar

import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.landaria.R
import com.landaria.config.entities.AppConfig
import com.landaria.ui.fragments.FWebViewAbstract
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class TopBar(context: Context, attrs: AttributeSet) : Toolbar(context, attrs) {
    /**
     * Assigned once in init from the inflated topbar layout.
     */
    private var logo: ImageView
    private var loadingContainer: FrameLayout
    private var progressOverlay: FrameLayout
    private var progressBackground: ImageView

    companion object {
        /**
         * Fallbacks used when the configured colour strings are empty; both are passed to
         * Color.parseColor.
         */
        private const val defaultTopBarColor = "#FFFFFF"
        private const val defaultTopBarBackButtonColor = "#000000"

        /**
         * Custom getters re-read AppConfig on every access, so no value is cached here.
         */
        val topbarFixed: Boolean
            get() = AppConfig.instance().styling.isTopbarFixed

        // Convenience accessor for AppConfig
        val topbarEnabled: Boolean
            get() = AppConfig.instance().navigation.isTopbarEnabled

        /**
         * True unless the config's hidden-visibility patterns match the URL or referrer.
         */
        fun shouldShowTopBar(url: String?, referrer: String?): Boolean {
            return !AppConfig.instance().regexTopBarVisibility.matchesAnyHidden(url, referrer)
        }
    }

    init {
        // Attaches the layout into this toolbar before the lookups below, which search this view's
        // children.
        LayoutInflater.from(context).inflate(R.layout.topbar, this, true)
        // Initialize views
        logo = findViewById(R.id.topbar_logo)
        loadingContainer = findViewById(R.id.topbar_loading_container)
        progressOverlay = findViewById(R.id.topbar_progress_overlay)
        progressBackground = findViewById(R.id.progress_background)

        // Styling runs after the views are bound because each setup method writes to them.
        setupLogoImage()
        setupBackgroundColors()
        setupLoadingColors()

        // A disabled bar starts GONE; update may still make it visible, for example when called
        // with overrideShow.
        if (!topbarEnabled){
            visibility = View.GONE
        }
    }

    /**
     * Shows the container, overlay and spinner together; hideLoading reverses all three.
     */
    fun showLoading() {
        loadingContainer.visibility = View.VISIBLE
        progressOverlay.visibility = View.VISIBLE
        progressBackground.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingContainer.visibility = View.GONE
        progressOverlay.visibility = View.GONE
        progressBackground.visibility = View.GONE
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    fun isTopbarShowing(): Boolean {
        return visibility == View.VISIBLE
    }

    /**
     * overrideHide beats overrideShow for the toolbar, and forceFloatingBackButtonShow sends
     * control to the floating-button path whatever the computed flag.
     */
    fun update(
        url: String?,
        referrer: String?,
        communicator: ITopBarCommunicator,
        overrideShow: Boolean = false,
        overrideHide: Boolean = false,
        forceFloatingBackButtonShow: Boolean = false
    ) {
        // Skips all work when the communicator reports the URL unchanged, leaving the current
        // visibility as is.
        if (communicator.previousUrlEqualsCurrent()) {
            return
        }

        // Determine visibility logic
        var showTopbar = if (overrideShow || (topbarEnabled && shouldShowTopBar(url, referrer) &&
                    (topbarFixed || communicator.shouldShowBackButton()))) {
            // Reached when overrideShow is set, or when the bar is enabled, not hidden by pattern,
            // and either fixed or reporting back navigation; enabled, unhidden, not fixed and no
            // back navigation gives false.
            true
        } else {
            false
        }

        // Applied after the show decision, so overrideShow and overrideHide both true gives false.
        if (overrideHide) showTopbar = false

        // Decides whether the activity's floating back button, not the toolbar icon, is needed;
        // with overrideShow and floating enabled it is true even for hidden URLs.
        var shouldShowBackButton = when {
            overrideShow && AppConfig.instance().floatingBackButton.isEnabledOnAndroid -> true
            AppConfig.instance().floatingBackButton.isEnabledOnAndroid || FWebViewAbstract.showFloatingBackButtonSettingLink -> {
                shouldShowTopBar(url, referrer) && communicator.shouldShowBackButton()
            }
            else -> false
        }

        // A null URL forces both off, so the hide path below runs unless
        // forceFloatingBackButtonShow is set.
        if (url == null) {
            shouldShowBackButton = false
            showTopbar = false
        }

        // Update visibility based on conditions
        if (!shouldShowBackButton && !forceFloatingBackButtonShow) {
            // Neither floating mode nor the settings-link flag is active, so the toolbar itself
            // carries navigation.
            if (!AppConfig.instance().floatingBackButton.isEnabledOnAndroid &&
                    !FWebViewAbstract.showFloatingBackButtonSettingLink) {
                visibility = if (showTopbar) View.VISIBLE else View.GONE

                // isTopbarShowing now reflects the visibility just set, so the icon is removed
                // only when neither back navigation nor the bar is wanted; otherwise the icon
                // forwards clicks to the communicator.
                if (!communicator.shouldShowBackButton() && !isTopbarShowing() && !showTopbar) {
                    hideBackButton()
                } else {
                    showBackButton { communicator.onTopBarBackButtonClicked(it) }
                }
                return
            }

            // Floating mode is on but not needed here, so the settings-link flag is cleared and
            // both the floating button and the toolbar are hidden.
            FWebViewAbstract.showFloatingBackButtonSettingLink = false
            // Requires the view's context to be an AppCompatActivity, since the cast throws
            // ClassCastException otherwise; the button is looked up in the activity, outside this
            // toolbar, and may be absent.
            val act = context as AppCompatActivity
            val button: Button? = act.findViewById(R.id.backButton)
            button?.let {
                if (AppConfig.instance().floatingBackButton.showButtonWithAnimation) {
                    // The hide animation starts only when the button was visible, so repeated
                    // calls do not replay it.
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.GONE
                        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_hide_button)
                        it.startAnimation(animation)
                    }
                }
                it.visibility = View.GONE
            }
            visibility = View.GONE
            hideBackButton()
            return
        }

        // Floating-button path: the button is shown, animated only on a change from GONE to
        // VISIBLE, and the toolbar and its icon are hidden so back navigation appears once.
        val act = context as AppCompatActivity
        val button: Button? = act.findViewById(R.id.backButton)
        button?.let {
            if (AppConfig.instance().floatingBackButton.showButtonWithAnimation) {
                if (it.visibility == View.GONE) {
                    it.visibility = View.VISIBLE
                    val animation = AnimationUtils.loadAnimation(context, R.anim.anim_show_button)
                    it.startAnimation(animation)
                }
            }
            it.visibility = View.VISIBLE
        }
        visibility = View.GONE
        hideBackButton()
    }

    private fun setupLoadingColors() {
        // Set progress overlay opacity and color
        val spinnerOverlayConfig = AppConfig.instance().styling
        if (spinnerOverlayConfig.spinnerOverlayState) {
            // An empty opacity means fully opaque; other values go through toFloat, which throws
            // on non-numeric text.
            val alpha = if (spinnerOverlayConfig.spinnerOverlayOpacity.isEmpty()) 1f
                        else spinnerOverlayConfig.spinnerOverlayOpacity.toFloat()
            progressOverlay.alpha = alpha
            // The colour falls back from the overlay colour to the top bar background, then to
            // white; parseColor throws on malformed strings.
            progressOverlay.setBackgroundColor(
                Color.parseColor(
                    spinnerOverlayConfig.spinnerOverlayColor
                        .ifEmpty {
                            AppConfig.instance().styling.topbarBackgroundColor
                                .ifEmpty { defaultTopBarColor }
                        }
                )
            )
        }

        // Set CircularProgressDrawable colors
        val circularProgressDrawable = CircularProgressDrawable(context).apply {
            setStyle(CircularProgressDrawable.DEFAULT)
            // The spinner colour falls back to the back-button colour, then black, matching it to
            // the navigation icon.
            setColorSchemeColors(
                Color.parseColor(
                    AppConfig.instance().styling.topbarLoadingSpinnerColor
                        .ifEmpty {
                            AppConfig.instance().styling.topbarBackButtonColor
                                .ifEmpty { defaultTopBarBackButtonColor }
                        }
                )
            )
        }

        // Set the drawable and start the animation
        progressBackground.setImageDrawable(circularProgressDrawable)
        // Started once here; the spinner animates inside progressBackground, whose visibility
        // showLoading and hideLoading toggle.
        circularProgressDrawable.start()
    }

    private fun setupBackgroundColors() {
        val backgroundColor = Color.parseColor(
            AppConfig.instance().styling.topbarBackgroundColor.ifEmpty { defaultTopBarColor }
        )
        // Replaces any background set from XML attributes with a flat colour.
        background = ColorDrawable(backgroundColor)
    }

    private fun setupLogoImage() {
        val bannerImageUrl = AppConfig.instance().styling.topbarLogoUrl
        if (!bannerImageUrl.isNullOrEmpty()) {
            // fetch downloads into Picasso's cache without a target; on success the same URL is
            // loaded into the view, normally from that cache.
            Picasso.with(context).load(bannerImageUrl).fetch(object : Callback {
                override fun onSuccess() {
                    // Fade in logo after loading
                    logo.alpha = 0F
                    Picasso.with(context).load(bannerImageUrl).into(logo)
                    logo.visibility = View.VISIBLE
                    logo.animate().setDuration(300).alpha(1f).start()
                }

                override fun onError() {
                    // A failed download hides the logo rather than leaving an empty slot.
                    logo.visibility = View.GONE
                }
            })
        }
    }

    private fun hideBackButton() {
        // Clearing both the icon and the listener removes the navigation button entirely.
        navigationIcon = null
        setNavigationOnClickListener(null)
    }

    private fun showBackButton(onClickListener: View.OnClickListener) {
        // The up-arrow drawable is taken from AppTheme, not from the current theme.
        val backButton = getDrawableFromAttribute(R.attr.homeAsUpIndicator)
        val backButtonColor =
            AppConfig.instance().styling.topbarBackButtonColor.ifEmpty { defaultTopBarBackButtonColor }

        // Apply color filter to the back button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // BlendModeColorFilter exists from API 29; older versions use the deprecated
            // PorterDuff overload with the same SRC_ATOP tint.
            backButton?.colorFilter = BlendModeColorFilter(Color.parseColor(backButtonColor), BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            backButton?.setColorFilter(Color.parseColor(backButtonColor), PorterDuff.Mode.SRC_ATOP)
        }

        // Set navigation icon and click listener
        navigationIcon = backButton
        setNavigationOnClickListener(onClickListener)
    }

    private fun getDrawableFromAttribute(attribute: Int): Drawable? {
        val attrsArray = intArrayOf(attribute)
        // Reads the attribute from the fixed AppTheme style; getResourceId returns 0 when it is
        // unset.
        val a: TypedArray = context.theme.obtainStyledAttributes(R.style.AppTheme, attrsArray)
        val drawableResId = a.getResourceId(0, 0)
        // The TypedArray is recycled after the id is copied into an int, as the API requires.
        a.recycle()
        return AppCompatResources.getDrawable(context, drawableResId)
    }

    private fun isDeviceInDarkMode(): Boolean {
        // Masks uiMode down to its night bits so other mode flags do not affect the comparison.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }
}
