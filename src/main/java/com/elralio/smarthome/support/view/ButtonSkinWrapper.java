/*
 * Gives a TextView a two-state button look from a SkinConfig: setActive swaps background and text
 * color and enables or disables the view. Unset text colors become white, written into the config
 * object itself. setSimpleStateWatcher keeps the button active only while every given EditText
 * holds text, and clearSimpleStateWatcher detaches those listeners again.
 */
package com.elralio.smarthome.support.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;

public class ButtonSkinWrapper {
    private TextView buttonView;
    private EditText[] editTextArray;
    private TextWatcher[] textWatcherArray;
    private SkinConfig config;

    /**
     * A set Drawable wins over its resource id, and null text colors are filled in by the wrapper.
     */
    public static class SkinConfig {
        public int activeBgResId = R.drawable.shape_btn_bg_active;
        public int negativeBgResId = R.drawable.shape_btn_bg_negative;
        public Drawable btn_bg_active;
        public Drawable btn_bg_negative;
        public Integer btnTextColorNegative;
        public Integer btnTextColorActive;
    }

    public static class DarkSkinConfig extends SkinConfig {
        public DarkSkinConfig() {
            this.negativeBgResId = R.drawable.shape_btn_bg_negative_dark;
            // Only the inactive look differs from the base config; the active text color stays
            // null here and becomes white in init.
            this.btnTextColorNegative = 0xa0ffffff;
        }
    }

    public ButtonSkinWrapper(TextView buttonView) {
        this.buttonView = buttonView;
        this.config = new SkinConfig();
        init(buttonView.getContext());
    }

    public ButtonSkinWrapper(TextView buttonView, SkinConfig config) {
        this.buttonView = buttonView;
        this.config = config;
        init(buttonView.getContext());
    }

    private void init(Context context) {
        if (config.btnTextColorNegative == null) {
            config.btnTextColorNegative = ContextCompat.getColor(context, R.color.white);
        }

        if (config.btnTextColorActive == null) {
            config.btnTextColorActive = ContextCompat.getColor(context, R.color.white);
        }
    }

    /**
     * Active uses the active drawable or resource and enables the view; inactive does the same
     * with the negative settings and disables it.
     */
    public void setActive(boolean active) {
        if (active) {
            if (config.btn_bg_active == null) {
                buttonView.setBackgroundResource(config.activeBgResId);
            } else {
                buttonView.setBackground(config.btn_bg_active);
            }

            if (config.btnTextColorActive != null) {
                buttonView.setTextColor(config.btnTextColorActive);
            }

            buttonView.setEnabled(true);
        } else {
            if (config.btn_bg_negative == null) {
                buttonView.setBackgroundResource(config.negativeBgResId);
            } else {
                buttonView.setBackground(config.btn_bg_negative);
            }

            if (config.btnTextColorNegative != null) {
                buttonView.setTextColor(config.btnTextColorNegative);
            }

            buttonView.setEnabled(false);
        }
    }

    /**
     * Each call replaces the stored arrays, so clearSimpleStateWatcher can only detach the
     * listeners of the latest call; with no fields passed, the button ends up active.
     */
    public void setSimpleStateWatcher(EditText... editTexts) {
        editTextArray = editTexts;
        textWatcherArray = new TextWatcher[editTextArray.length];
        for (int i=0; i<editTextArray.length; i++) {
            textWatcherArray[i] = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateActiveStatus();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            editTextArray[i].addTextChangedListener(textWatcherArray[i]);
        }

        // Sets the initial state from the fields' current text instead of waiting for the first
        // edit.
        updateActiveStatus();
    }

    private void updateActiveStatus() {
        // The first empty field makes the button inactive; a field holding only spaces counts as
        // filled.
        for (EditText editText : editTextArray) {
            if (editText.getText().length() == 0) {
                setActive(false);
                return;
            }
        }
        setActive(true);
    }

    public void clearSimpleStateWatcher() {
        // Null until setSimpleStateWatcher has run, so clearing before any watch does nothing.
        if (editTextArray != null) {
            for (int i=0; i<editTextArray.length; i++) {
                editTextArray[i].removeTextChangedListener(textWatcherArray[i]);
            }
        }
    }
}
