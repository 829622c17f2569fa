/*
 * Enables a button only while the watched text, trimmed of surrounding whitespace, is at least 8
 * characters long. Only afterTextChanged does any work.
 */
package app.castell.bridge;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import kotlin.text.StringsKt;

public final class MinLengthWatcher implements TextWatcher {
    public final Button button;

    public MinLengthWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean z = false;
        int iLength = 0;
        // A null editable counts as length 0, which disables the button.
        String string = editable != null ? editable.toString() : null;
        if (string != null) {
            String string2 = StringsKt.trim(string).toString();
            if (string2 != null) {
                iLength = string2.length();
            }
        }
        // For example, "  hello world " trims to 11 characters and enables the button, while
        // "short  " trims to 5 and disables it.
        if (iLength >= 8) {
            z = true;
        }
        button.setEnabled(z);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
