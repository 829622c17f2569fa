/*
 * Deferred computation whose kind picks one of three jobs on the source object. Kind 0 builds the
 * matching pattern for a TranslationEntry. Kind 1 derives a hashed device identifier for a
 * CloudClient. Any other kind returns the KeyVault master key. TranslationEntry uses kind 0 as its
 * lazy pattern initializer, so that job runs once per entry, and every failure is rethrown
 * unchanged.
 */
package app.castell.bridge;

import android.util.Base64;

import java.io.File;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import text.RouteGroups;
import text.RouteMatch;
import text.RoutePattern;

public final class ResultHandler implements Function0 {
    public final int kind;
    public final Object source;

    public ResultHandler(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    @Override
    public final Object invoke() {
        try {
            List list;
            String charSequence2;
            switch (this.kind) {
                case 0:
                    TranslationEntry translationEntry = (TranslationEntry) this.source;
                    String str = translationEntry.key;
                    // Splits the key before every "{n}" placeholder and after every closing brace.
                    Pattern compile = Pattern.compile("(?=\\{\\d+\\})|(?<=\\})");
                    StringsKt.requireNonNegativeLimit(0);
                    Matcher matcher = compile.matcher(str);
                    if (matcher.find()) {
                        ArrayList arrayList = new ArrayList(10);
                        int i = 0;
                        do {
                            arrayList.add(str.subSequence(i, matcher.start()).toString());
                            i = matcher.end();
                        } while (matcher.find());
                        arrayList.add(str.subSequence(i, str.length()).toString());
                        list = arrayList;
                    } else {
                        list = CollectionsKt.listOf(str.toString());
                    }
                    // A part that is exactly {n} becomes a lazy capture group and appends n to
                    // indices, in key order. Other non-empty parts are quoted literally, and empty
                    // ones are dropped. Example: "Ganaste {0} cartas" splits into "Ganaste ",
                    // "{0}" and " cartas", giving ^\QGanaste \E([\s\S]*?)\Q cartas\E$ with indices
                    // [0].
                    StringBuilder sb = new StringBuilder("^");
                    for (String str2 : (List<String>) list) {
                        RouteMatch match = RoutePattern.match(new RoutePattern("^\\{(\\d+)\\}$"), str2);
                        if (match != null) {
                            translationEntry.indices.add(Integer.valueOf(Integer.parseInt((String) ((RouteGroups) match.groups()).get(1))));
                            charSequence2 = "([\\s\\S]*?)";
                        } else if (str2.length() > 0) {
                            charSequence2 = Pattern.quote(str2);
                        } else {
                            continue;
                        }
                        sb.append(charSequence2);
                    }
                    // Anchoring both ends makes the whole input, not just part of it, have to
                    // match.
                    String regex = sb.append("$").toString();
                    return new RoutePattern(regex);
                case 1:
                    CloudClient cloudClient = (CloudClient) this.source;
                    String str3 = cloudClient.appId;
                    // Ignores a missing, blank or known shared device id.
                    if (str3 == null || StringsKt.isBlank(str3) || str3.equals("9774d56d682e549c")) {
                        str3 = null;
                    }
                    // Falls back to an id stored in dispositivo.txt under the storage directory. A
                    // missing, unreadable or empty file leaves it null.
                    if (str3 == null) {
                        File file = new File((File) cloudClient.storage.dir, "dispositivo.txt");
                        try {
                            str3 = StringsKt.trim(FilesKt.readText(file, Charsets.UTF_8)).toString();
                            if (str3.length() == 0) {
                                str3 = null;
                            }
                        } catch (Exception unused) {
                        }
                        // Otherwise makes a new random 24-byte id and saves it. A failed write is
                        // ignored, so the new id is used now but another is made on the next run.
                        if (str3 == null) {
                            byte[] bArr = new byte[24];
                            new SecureRandom().nextBytes(bArr);
                            String encode = ArraysKt.joinToString(bArr, "", "", "", -1, "...", new JoinFormatter(4));
                            try {
                                FilesKt.writeText(file, encode, Charsets.UTF_8);
                            } catch (Exception unused2) {
                            }
                            str3 = encode;
                        }
                    }
                    // The id is hashed with a fixed prefix, so only the digest is returned. Flag
                    // 11 is URL_SAFE, NO_PADDING and NO_WRAP, giving 43 characters for the 32-byte
                    // digest.
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    byte[] bytes = ("fm-sample-disp|android|".concat(str3)).getBytes(Charsets.UTF_8);
                    return Base64.encodeToString(instance.digest(bytes), 11);
                default:
                    KeyVault keyVault = (KeyVault) this.source;
                    // A null vault fails with an exception instead of returning null.
                    if (keyVault != null) {
                        return keyVault.getMasterKey();
                    }
                    throw new Exception("sin llave");
            }
        } catch (Throwable thrown) {
            // Rethrows any failure as it is, checked ones included, even though invoke() declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
