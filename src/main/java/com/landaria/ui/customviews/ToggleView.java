package com.landaria.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.utils.UString;
import com.landaria.ws.utils.UPersistent;

/**
 * A label with a switch whose state can be stored under a persistent key and reported to a
 * listener.
 */
public class ToggleView extends RelativeLayout {

    private static final String TAG = UString.makeTag(ToggleView.class);

    private TextView label;
    private SwitchCompat toggle;
    private IToggleViewListener mCallback;

    private String mPersistentKey;
    private boolean mDefaultValue;

    public ToggleView(final Context context) {
        super(context);
    }

    public ToggleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so the lookups must happen here.
        init();
    }

    //================================================================================
    // Runtime Settings
    //================================================================================

    /**
     * Setup toggle view with label, default state, persistent key and listener
     *
     * @param label the label
     * @param defaultState the default state
     * @param persistentKey the persistent key
     * @param listener the listener
     */
    public void setup(String label, boolean defaultState, String persistentKey, IToggleViewListener listener) {
        mPersistentKey = persistentKey;
        // The callback is assigned before setState below, so the listener can fire during setup
        // when the stored state differs from the switch's current one.
        mCallback = listener;

        if (this.label != null && label != null) this.label.setText(label);

        boolean newState = defaultState;
        // With a key, the stored value wins and defaultState is used only when nothing is stored.
        if (mPersistentKey == null) newState = defaultState;
        else newState = UPersistent.getBoolean(getContext(), mPersistentKey, defaultState);

        // Taken when the stored value matches the default, or when nothing was stored. Only this
        // path sets mDefaultValue; otherwise it keeps its previous value, false at first.
        if (newState == defaultState && UString.stringExists(mPersistentKey)) {
            mDefaultValue = defaultState; // set the default value

            setState(defaultState);
            // Writes the default under the key so later reads find a stored value.
            UPersistent.setBoolean(getContext(), defaultState, mPersistentKey);
        } else setState(newState);
    }

    /**
     * Sets the state.
     *
     * @param checked the checked
     * @return the toggle view
     */
    public ToggleView setState(boolean checked) {
        if (toggle != null) toggle.setChecked(checked);
        // Every programmatic change is persisted when a non-empty key is set; a null or empty key
        // means no storage.
        if (UString.stringExists(mPersistentKey)) UPersistent.setBoolean(getContext(), checked, mPersistentKey);
        return this;
    }

    /**
     * Returns true if toggle is checked.
     *
     * @return boolean - true if toggle is checked
     */
    public boolean isChecked() {
        // Without a switch, this falls back to mDefaultValue rather than the stored value.
        if (toggle == null) return mDefaultValue;
        else return toggle.isChecked();
    }

    /**
     * Color of switch label
     *
     * @param color the color
     */
    public void setLabelColor(int color) {
        if (label != null) label.setTextColor(color);
    }

    /**
     * Enables or disables switch
     *
     * @param state the state
     */
    public void setToggleEnableState(boolean state) {
        if (toggle != null) toggle.setEnabled(state);
    }

    //================================================================================
    // Initialization Routines
    //================================================================================

    private void init() {
        label = (TextView)findViewById(R.id.toggle_view_label);
        toggle = (SwitchCompat)findViewById(R.id.toggle_view_switch);

        setSwitchTrackColorStateList();
        setSwitchThumbColorStateList();

        toggle.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Sets the color state list for the switch track
     */
    private void setSwitchTrackColorStateList() {
        // compute switch background state list colors
        ConfStyling styling = AppConfig.instance().styling;

        if (UString.stringsExist(styling.toggleSwitchBckgndColorOn, styling.toggleSwitchBckgndColorOff)
                || toggle == null) {

            // Matched top-down: disabled uses the "on" color, checked uses "on", and the empty
            // state set matches everything else. That catch-all must stay last or it hides the
            // others.
            int[][] states = new int[3][];
            int[] colors = new int[3];

            try {
                states[0] = new int[] {-android.R.attr.state_enabled};
                colors[0] = Color.parseColor(styling.toggleSwitchBckgndColorOn);

                states[1] = new int[] {android.R.attr.state_checked};
                colors[1] = Color.parseColor(styling.toggleSwitchBckgndColorOn);

                states[2] = new int[] {};
                colors[2] = Color.parseColor(styling.toggleSwitchBckgndColorOff);
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
                // On a parse failure the switch keeps its theme track tint; no partial list is
                // applied.
                return;
            }

            // set the color state list
            toggle.setTrackTintList(new ColorStateList(states, colors));
        }
    }

    /**
     * Sets the color state list for the switch thumb
     */
    private void setSwitchThumbColorStateList() {
        // compute switch thumb state list colors
        ConfStyling styling = AppConfig.instance().styling;

        if (UString.stringsExist(styling.toggleSwitchThumbColorOn, styling.toggleSwitchThumbColorOff)
                || toggle == null) {

            int[][] states = new int[3][];
            int[] colors = new int[3];

            try {
                states[0] = new int[] {-android.R.attr.state_enabled};
                colors[0] = Color.parseColor(styling.toggleSwitchThumbColorOff);
                // Keeps the RGB and sets alpha to 0x40 (64/255, about 25% opacity), e.g.
                // 0xFF2196F3 becomes 0x402196F3. The disabled row is first, so a disabled thumb
                // uses this color whether or not it is checked.
                colors[0] = colors[0] & 0x00ffffff | 0x40000000; // add transparency

                states[1] = new int[] {android.R.attr.state_checked};
                colors[1] = Color.parseColor(styling.toggleSwitchThumbColorOn);

                // Enabled and unchecked falls through to the "off" color.
                states[2] = new int[] {android.R.attr.state_enabled};
                colors[2] = Color.parseColor(styling.toggleSwitchThumbColorOff);
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
                // A parse failure leaves the theme thumb tint in place.
                return;
            }

            // set the color state list
            toggle.setThumbTintList(new ColorStateList(states, colors));
        }
    }

    //================================================================================
    // Listeners
    //================================================================================

    /**
     * Interface definition for a callback to be invoked when a toggle view is toggled.
     *
     */
    public interface IToggleViewListener {

        /**
         * Callback method invoked when the toggle view state changes.
         *
         * @param toggle the toggle view
         * @param isChecked the current state of the toggle view
         */
        void onToggleStateChanged(ToggleView toggle, boolean isChecked);
    }

    /**
     * Callback class for toggle view listener that include extra information to handle the state change
     *
     * @param <T> type parameter with extra information class
     *
     */
    public static class ToggleViewWithExtrasCallback<T> implements IToggleViewListener {

        private OnToggleViewWithExtrasListener<T> mListener;
        private T mItem;
        private int mPosition;

        /**
         * Binds an item and its position, e.g. a list row, so one listener can tell the toggles
         * apart.
         */
        public ToggleViewWithExtrasCallback(OnToggleViewWithExtrasListener<T> listener, T extras, int position) {
            mListener = listener;
            mItem = extras;
            mPosition = position;
        }

        @Override
        public void onToggleStateChanged(ToggleView toggleView, boolean isChecked) {
            // A null listener turns the callback into a no-op.
            if (mListener != null) mListener.onToggleViewWithExtrasListener(toggleView, mItem, mPosition, isChecked);
        }

        /**
         * Interface definition for a callback to be invoked when a toggle view is toggled.
         *
         * @param <T> type parameter with extra information class
         *
         */
        public interface OnToggleViewWithExtrasListener<T> {

            /**
             * Callback method invoked when the toggle view state changes.
             *
             * @param toggleView the toggle view
             * @param extras extra information that can be used by the callback
             * @param position the position
             * @param isChecked the state of the toggle view
             */
            void onToggleViewWithExtrasListener(ToggleView toggleView, T extras, int position, boolean isChecked);
        }
    }

    /**
     * Listener for when the toggle switch is toggled.
     *
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // User toggles are reported and persisted only while a callback is set; without one, a
            // tap is neither reported nor stored here.
            if (mCallback != null) {
                mCallback.onToggleStateChanged(ToggleView.this, isChecked);
                if (UString.stringExists(mPersistentKey)) UPersistent.setBoolean(getContext(), isChecked, mPersistentKey);
            }
        }
    };
}
