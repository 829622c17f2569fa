// Stand-in for RadialGamePad's theme (com.swordfish.radialgamepad.library.config.RadialGamePadTheme),
// an on-screen gamepad library that no registry serves. Only the constructor GamePadSetup calls
// (Kotlin's default-arguments form: the mask of omitted arguments and a marker); it draws nothing
// and hands on to nothing.
package com.swordfish.radialgamepad.library.config;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RadialGamePadTheme {
    public RadialGamePadTheme(int normalColor, int pressedColor, int simulatedColor, int textColor,
            int backgroundColor, int backgroundStrokeColor, float strokeWidthDp, int lightColor,
            int normalStrokeColor, int simulatedStrokeColor, int mask, DefaultConstructorMarker marker) {
    }
}
