/*
 * Translates a UI string given as a Spanish text and its English form into the current language.
 * For "es" and "en" one of the two arguments is returned directly. Any other language loads a
 * table from that language's asset script on first use and caches it in tableCache. The table is
 * split into a two-level map, a plain map and a list of placeholder templates. Lookups try them in
 * that order and fall back to the English text.
 */
package app.castell.bridge;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import org.json.JSONObject;

import kotlin.text.Charsets;
import text.RouteGroups;
import text.RouteMatch;
import text.RoutePattern;

public abstract class Localizer {
    /**
     * Must be set before a language other than es or en is looked up. While it is null, translate
     * returns the English text and caches nothing, so a later call retries the load.
     */
    public static volatile AssetManager assets;
    public static final List supportedLanguages = CollectionsKt.listOf("es", "en", "pt", "vi", "ja", "zh");
    /**
     * Set in the static block; volatile so every thread's next call sees a change and reads that
     * language's cached table.
     */
    public static volatile String currentLanguage;
    /**
     * Maps a language code to its loaded CardCatalog, so each asset is normally parsed once.
     */
    public static final ConcurrentHashMap tableCache;

    /**
     * Looks up the first argument, using the second as its English form and as the result whenever
     * no table entry matches.
     */
    public static final String translate(String str, String str2) {
        String str3 = currentLanguage;
        if ("es".equals(str3)) {
            return str;
        }
        if ("en".equals(str3)) {
            return str2;
        }
        CardCatalog cardCatalog = (CardCatalog) tableCache.get(str3);
        if (cardCatalog == null) {
            AssetManager assetManager = assets;
            if (assetManager != null) {
                CardCatalog cardCatalog2;
                try {
                    InputStream open = assetManager.open("app/idiomas/" + str3 + ".js");
                    InputStreamReader inputStreamReader = new InputStreamReader(open, Charsets.UTF_8);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                    String readText;
                    try {
                        readText = TextStreamsKt.readText(bufferedReader);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(bufferedReader, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(bufferedReader, null);
                    // The language file is a script; only the object literal after the loader call is parsed.
                    String substring = readText.substring(StringsKt.indexOf(readText, '{', StringsKt.indexOf(readText, "FMIdiomas.cargar(", 0, false), false), readText.lastIndexOf('}') + 1);
                    JSONObject jSONObject = new JSONObject(substring);
                    Map hashMap = new HashMap();
                    Map hashMap2 = new HashMap();
                    ArrayList arrayList = new ArrayList();
                    Iterator<String> it = jSONObject.keys();
                    while (it.hasNext()) {
                        String str4 = it.next();
                        Object obj = jSONObject.get(str4);
                        // An entry value may be a plain string or an object whose "t" field holds
                        // the text. Any other value, or an empty text, leaves the entry out.
                        substring = obj instanceof String ? (String) obj : obj instanceof JSONObject ? ((JSONObject) obj).optString("t", "") : "";
                        if (substring.length() != 0) {
                            // Keys of the form "context‖text" hold context-specific translations.
                            int indexOf = StringsKt.indexOf(str4, '‖', 0, false);
                            Map map;
                            // The part before the first ‖ becomes the outer key and the rest the
                            // inner key. Lookup matches them against the first and second
                            // translate arguments.
                            if (indexOf > 0) {
                                readText = str4.substring(0, indexOf);
                                Object obj2 = hashMap2.get(readText);
                                if (obj2 == null) {
                                    map = new HashMap();
                                    hashMap2.put(readText, map);
                                    obj2 = map;
                                }
                                String substring2 = str4.substring(indexOf + 1);
                                ((Map) obj2).put(substring2, substring);
                            } else if (placeholderPattern.pattern.matcher(str4).find()) {
                                arrayList.add(new TranslationEntry(placeholderPattern.normalize(str4).length(), str4, substring));
                            } else {
                                map = hashMap;
                                map.put(str4, substring);
                            }
                        }
                    }
                    // The sort fixes the order in which templates are tried, and the first one
                    // that matches wins.
                    if (arrayList.size() > 1) {
                        CollectionsKt.sortWith(arrayList, new SortComparator(1));
                    }
                    cardCatalog2 = new CardCatalog(hashMap, hashMap2, arrayList);
                } catch (Exception unused) {
                    // A read or parse failure still caches an empty catalog, so later calls for
                    // that language fall back to English without rereading the asset.
                    cardCatalog2 = new CardCatalog(MapsKt.emptyMap(), MapsKt.emptyMap(), CollectionsKt.emptyList());
                }
                tableCache.put(str3, cardCatalog2);
                cardCatalog = cardCatalog2;
            }
        }
        String result;
        if (cardCatalog == null) {
            result = null;
        } else {
            // stats holds the two-level map, names the plain map and classes the sorted templates,
            // as built above.
            Map map = (Map) ((Map) cardCatalog.stats).get(str);
            if (map == null || (result = (String) map.get(str2)) == null) {
                result = (String) ((Map) cardCatalog.names).get(str);
                if (result == null) {
                    for (Iterator it2 = ((List) cardCatalog.classes).iterator(); it2.hasNext();) {
                        TranslationEntry translationEntry = (TranslationEntry) it2.next();
                        int length = translationEntry.length;
                        // Skips templates whose fixed text is too short to be a reliable match.
                        if (length < 10 && length < str.length() * 0.3) {
                            continue;
                        }
                        // getValue builds the pattern on first use, and building it fills
                        // translationEntry.indices, so this must happen before the loop below
                        // reads them.
                        RouteMatch match = RoutePattern.match((RoutePattern) translationEntry.pattern.getValue(), str);
                        if (match == null) {
                            continue;
                        }
                        // Capture group i+1 holds the text for the i-th placeholder in the key.
                        // For key "Ganaste {0} cartas" and input "Ganaste 3 cartas", values gets 0
                        // -> "3".
                        HashMap values = new HashMap();
                        int i = 0;
                        for (Object o : translationEntry.indices) {
                            int i1 = i + 1;
                            if (i < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            values.put(((Number) o).intValue(), ((RouteGroups) match.groups()).get(i1));
                            i = i1;
                        }
                        String template = translationEntry.value;
                        // Each {n} in the translated value is replaced by what ReportFunction
                        // returns for that match, built over the captured values and this catalog.
                        ReportFunction replacer = new ReportFunction(values, 1, cardCatalog);
                        RouteMatch found = RoutePattern.match(placeholderPattern, template);
                        if (found == null) {
                            result = template.toString();
                            break;
                        }
                        int templateLength = template.length();
                        StringBuilder sb = new StringBuilder(templateLength);
                        int position = 0;
                        // Copies the text before each placeholder, then the replacement, then
                        // moves past it. After an empty match the search restarts one character
                        // further on so it cannot loop.
                        do {
                            Matcher matcher = found.matcher;
                            sb.append(template, position, RangesKt.until(matcher.start(), matcher.end()).getFirst());
                            sb.append((CharSequence) replacer.invoke(found));
                            Matcher matcher2 = found.matcher;
                            position = RangesKt.until(matcher2.start(), matcher2.end()).getLast() + 1;
                            Matcher current = found.matcher;
                            int next = current.end() + (current.end() == current.start() ? 1 : 0);
                            String input = found.input;
                            if (next <= input.length()) {
                                Matcher nextMatcher = current.pattern().matcher(input);
                                found = !nextMatcher.find(next) ? null : new RouteMatch(nextMatcher, input);
                            } else {
                                found = null;
                            }
                        } while (position < templateLength && found != null);
                        if (position < templateLength) {
                            sb.append(template, position, templateLength);
                        }
                        result = sb.toString();
                        break;
                    }
                }
            }
        }
        // No matching entry, or no catalog because assets is unset, gives the English text.
        return result != null ? result : str2;
    }

    public static final RoutePattern placeholderPattern;

    static {
        String lowerCase;
        // Takes the first two letters of the default locale's language in lower case. Anything
        // outside supportedLanguages, such as "fr", becomes "en".
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            language = "";
        }
        lowerCase = language.toLowerCase(Locale.ROOT);
        language = StringsKt.take(lowerCase, 2);
        currentLanguage = supportedLanguages.contains(language) ? language : "en";
        tableCache = new ConcurrentHashMap();
        // Matches one numbered placeholder such as {0} or {12}, in both keys and translated
        // values.
        placeholderPattern = new RoutePattern("\\{\\d+\\}");
    }
}
