/*
 * Resolves a theme attribute to the value the current theme stores for it.
 */
package com.drarovia.phone.tuicore;

import android.content.Context;
import android.util.TypedValue;

public class TUIThemeManager {

    /**
     * 主题属性指向的资源 id
     */
    public static int getAttrResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs false a reference attribute is not followed, so data holds the
        // referenced resource id rather than the final value.
        context.getTheme().resolveAttribute(attr, value, false);
        return value.data;
    }
}
