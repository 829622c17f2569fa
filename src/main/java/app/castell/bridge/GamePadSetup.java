/*
 * Holds static gamepad settings: a default mode of 0, a radial theme built once when the class
 * loads, and a check for the arm64-v8a ABI.
 */
package app.castell.bridge;

import android.graphics.Color;
import android.os.Build;

import com.swordfish.radialgamepad.library.config.RadialGamePadTheme;
import kotlin.jvm.internal.Intrinsics;

public abstract class GamePadSetup {
   public static final int DEFAULT_MODE;

   static {
      DEFAULT_MODE = 0;
      new RadialGamePadTheme(Color.argb(70, 255, 255, 255), Color.argb(150, 240, 210, 122), 0, Color.argb(220, 255, 255, 255), Color.argb(35, 0, 0, 0), Color.argb(90, 255, 255, 255), 0.0f, 0, 0, 0, 964, null);
   }

   public static boolean supportsArm64() {
      String[] abis = Build.SUPPORTED_64_BIT_ABIS;
      Intrinsics.checkNotNullExpressionValue(abis, "SUPPORTED_64_BIT_ABIS");
      int length = abis.length;
      int i = 0;
      // Linear search over the device's 64-bit ABI list. If no entry matches, i becomes -1, so a
      // device that reports no 64-bit ABIs gives false.
      while (true) {
         if (i >= length) {
            i = -1;
            break;
         } else if ("arm64-v8a".equals(abis[i])) {
            break;
         } else {
            i++;
         }
      }
      return i >= 0;
   }
}
