package app.castell.bridge;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** Formatos para unir: 0 una entrada de mapa como clave=valor; otro un byte en dos dígitos hex. */
public final class JoinFormatter implements Function1 {
    public final int kind;

    public JoinFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                Map.Entry entry = (Map.Entry) value;
                return entry.getKey() + "=" + entry.getValue();
            default:
                // Masking with 0xff maps negative bytes to 0..255, so (byte) -1 formats as "ff",
                // not "ffffffff".
                return String.format("%02x", ((Number) value).intValue() & 0xff);
        }
    }
}
