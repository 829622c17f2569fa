/*
 * Acts as a one-argument callback whose behaviour is picked by kind. Kind 0 treats payload as a
 * File and streams its bytes into the OutputStream argument. Other kinds treat payload as a map
 * from card number to name and turn a (number, count) map entry into a display line. Checked
 * exceptions from either path are rethrown unchanged through sneakyThrow.
 */
package app.castell.bridge;

import kotlin.Unit;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ExportAction implements Function1 {
    public final int kind;
    public final Serializable payload;

    public ExportAction(int kind, Serializable payload) {
        this.kind = kind;
        this.payload = payload;
    }

    // Kind 0 copies the payload file into the given stream; any other kind formats a card/count entry.
    @Override
    public final Object invoke(Object obj) {
        try {
            switch (kind) {
                case 0:
                    OutputStream outputStream = (OutputStream) obj;
                    Intrinsics.checkNotNullParameter(outputStream, "out");
                    FileInputStream fileInputStream = new FileInputStream((File) payload);
                    try {
                        // Copies with a 262144-byte (256 KiB) buffer; the source stream is closed
                        // on both success and failure, and the output stream is left open for the
                        // caller.
                        ByteStreamsKt.copyTo(fileInputStream, outputStream, 262144);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(fileInputStream, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(fileInputStream, null);
                    return Unit.INSTANCE;
                default:
                    Map.Entry entry = (Map.Entry) obj;
                    Intrinsics.checkNotNullParameter(entry, "<destruct>");
                    Object component1Obj = entry.getKey();
                    Intrinsics.checkNotNullExpressionValue(component1Obj, "component1(...)");
                    int intValue = ((Integer) component1Obj).intValue();
                    Object component2Obj = entry.getValue();
                    Intrinsics.checkNotNullExpressionValue(component2Obj, "component2(...)");
                    int intValue2 = ((Integer) component2Obj).intValue();
                    HashMap hashMap = (HashMap) payload;
                    String str = (String) hashMap.get(Integer.valueOf(intValue));
                    if (str == null) {
                        // A number missing from the map gets a localized generic label built from
                        // the number itself.
                        str = Localizer.translate("carta n.º " + intValue, "card no. " + intValue);
                    }
                    // For entry 12→3 with name "X", the result is "X ×3"; a count of 1 or less
                    // adds no suffix and gives just "X".
                    return str + (intValue2 > 1 ? " ×" + intValue2 : "");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
