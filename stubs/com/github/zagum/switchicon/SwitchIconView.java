// Stand-in for SwitchIconView (com.github.zagum:Android-SwitchIcon), which is not served: an icon that is
// switched on or off (app:si_enabled, default on); off is drawn faded. Only the members the app calls.
package com.github.zagum.switchicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SwitchIconView extends AppCompatImageView {
    private boolean iconEnabled = true;

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconEnabled(attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "si_enabled", true));
    }

    public void setIconEnabled(boolean enabled) {
        iconEnabled = enabled;
        setAlpha(enabled ? 1f : 0.3f);
    }

    public boolean isIconEnabled() {
        return iconEnabled;
    }

    public void switchState() {
        setIconEnabled(!iconEnabled);
    }

    /** animate changes nothing here. */
    public void switchState(boolean animate) {
        switchState();
    }
}
