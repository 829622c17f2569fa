/*
 * Static helpers for a mod installer on Android: they read a ZIP archive held in a McdFileReader
 * payload and unpack it into per-mod folders, score memory-card save images and turn the best slot
 * into achievement JSON, and build per-profile data paths. ZIP data flows from extractZip through
 * readZipEntries (central directory), sanitizeZipPath (entry names) and writeZipEntry (stored or
 * deflated bytes). Save data flows from buildAchievements or findBestSaveScore through
 * parseSaveData, isFlagSet and readUnsignedShort. The remaining members are platform compatibility
 * shims (key dispatch, text metrics, emoji fonts, tracing, edge effects) and fixed-width
 * multi-word integer routines, including a modular inversion that converts to 30-bit limbs, runs
 * batches of divsteps through montgomeryStep and montgomeryReduce, and converts back. The static
 * reflection handles and the signature result are filled lazily on first use and then reused by
 * later calls.
 */
package app.mods.util;

import B.O_2;
import B.P_2;
import B.X;
import B.m_2;

import B0.s_2;

import G.e_2;
import G.f_2;
import G.o_2;
import G.p_2;

import I.u_2;
import I.w_2;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Triple;
import kotlin.Unit;

import app.castell.bridge.JoinFormatter;
import app.castell.bridge.McdFileReader;
import app.castell.bridge.KeyVault;
import app.castell.bridge.ReportFunction;
import app.castell.bridge.SaveStats;
import app.castell.bridge.ZipEntryInfo;

import com.velvorix.fmcastellmods.MainActivity;

import k.d0_2;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

import w0.L_2;
import w0.M_2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EdgeEffect;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract only so that subclasses supply G, V, W, c0 and d0; every helper is static and needs no
 * instance, and the two X callbacks b and c are empty.
 */
public abstract class ModFiles implements X {
    /**
     * Set once the ActionBar onMenuKeyEvent lookup has been tried, whether or not it found the
     * method, so the reflection runs at most once per process.
     */
    public static boolean menuKeyLookedUp;
    /**
     * Cached result of that lookup; stays null when the ActionBar class has no such method.
     */
    public static Method onMenuKeyEventMethod;
    /**
     * Set once the Dialog mOnKeyListener field lookup has been tried, successful or not.
     */
    public static boolean keyListenerLookedUp;
    /**
     * Cached private Dialog field, already made accessible; null when the lookup failed.
     */
    public static Field mOnKeyListenerField;
    /**
     * Value of Trace.TRACE_TAG_APP read by reflection; meaningful only after isTagEnabledMethod
     * has been filled.
     */
    public static long traceTagApp;
    /**
     * Cached hidden Trace.isTagEnabled(long); stays null while the public Trace.isEnabled path
     * works.
     */
    public static Method isTagEnabledMethod;
    /**
     * Tri-state cache for isAppSigned: null means not computed yet; volatile so a result stored by
     * one thread is seen by the others.
     */
    public static volatile Boolean signatureVerified;

    /**
     * Returns true when some stage consumed the key event; a null target gives false. From API 28
     * the whole job goes to target.d. Older releases copy the framework order by hand: for an
     * Activity, the action bar menu key, then the window, then P_2.b on the decor view, then
     * KeyEvent.dispatch. A Dialog follows the same path but starts with its key listener.
     */
    public static boolean dispatchKeyEventCompat(m_2 target, View focused, Window.Callback callback, KeyEvent event) {
        boolean handled = true;
        if (target == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return target.d(event);
        }
        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            activity.onUserInteraction();
            Window window = activity.getWindow();
            // Feature 8 is Window.FEATURE_ACTION_BAR and key code 82 is KEYCODE_MENU, so only a
            // menu key in a window with an action bar is first offered to the action bar.
            if (window.hasFeature(8)) {
                ActionBar actionBar = activity.getActionBar();
                if (event.getKeyCode() == 82 && actionBar != null) {
                    // The flag is set even when getMethod throws, so a missing method is not
                    // searched for again on every key press.
                    if (!menuKeyLookedUp) {
                        try {
                            onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", new Class[]{KeyEvent.class});
                        } catch (NoSuchMethodException unused) {
                        }
                        menuKeyLookedUp = true;
                    }
                    Method method = onMenuKeyEventMethod;
                    boolean menuHandled = false;
                    if (method != null) {
                        try {
                            Object invoke = method.invoke(actionBar, new Object[]{event});
                            // A null return, or an access or invocation failure, counts as not
                            // handled, and dispatch carries on to the window.
                            if (invoke != null) {
                                menuHandled = ((Boolean) invoke).booleanValue();
                            }
                        } catch (IllegalAccessException | InvocationTargetException unused2) {
                        }
                    }
                    if (menuHandled) {
                        return true;
                    }
                }
            }
            // The window's view hierarchy gets the event before the unhandled-key hook and before
            // the Activity's own KeyEvent.Callback methods, the same order the framework uses.
            if (window.superDispatchKeyEvent(event)) {
                return true;
            }
            View decorView = window.getDecorView();
            if (P_2.b(decorView, event)) {
                return true;
            }
            // A missing decor view gives a null dispatcher state, which KeyEvent.dispatch accepts;
            // long-press tracking is then lost.
            KeyEvent.DispatcherState keyDispatcherState = decorView != null ? decorView.getKeyDispatcherState() : null;
            if (event.dispatch(activity, keyDispatcherState, activity)) {
                return true;
            }
            return false;
        } else if (callback instanceof Dialog) {
            Dialog dialog = (Dialog) callback;
            // The listener sits in a private field, so it is read by reflection; the lookup is
            // cached the same way as the ActionBar method.
            if (!keyListenerLookedUp) {
                try {
                    Field declaredField = Dialog.class.getDeclaredField("mOnKeyListener");
                    mOnKeyListenerField = declaredField;
                    declaredField.setAccessible(true);
                } catch (NoSuchFieldException unused3) {
                }
                keyListenerLookedUp = true;
            }
            Field field = mOnKeyListenerField;
            DialogInterface.OnKeyListener onKeyListener = null;
            if (field != null) {
                try {
                    onKeyListener = (DialogInterface.OnKeyListener) field.get(dialog);
                } catch (IllegalAccessException unused4) {
                }
            }
            // A registered listener that returns true stops dispatch before the dialog window sees
            // the event.
            if ((onKeyListener != null && onKeyListener.onKey(dialog, event.getKeyCode(), event)) || dialog.getWindow().superDispatchKeyEvent(event)) {
                return true;
            }
            Window window2 = dialog.getWindow();
            View decorView2 = window2.getDecorView();
            if (P_2.b(decorView2, event)) {
                return true;
            }
            KeyEvent.DispatcherState keyDispatcherState2 = decorView2 != null ? decorView2.getKeyDispatcherState() : null;
            if (event.dispatch(dialog, keyDispatcherState2, dialog)) {
                return true;
            }
            return false;
        } else {
            // For any other callback the focused view gets P_2.b first and the target second; the
            // result is false only when neither consumes the event.
            if ((focused == null || !P_2.b(focused, event)) && !target.d(event)) {
                handled = false;
            }
            return handled;
        }
    }

    /**
     * Splits a little-endian array of 32-bit words into 30-bit limbs, low limb first, for bitCount
     * bits. With 64 bits: limb 0 takes bits 0 to 29, limb 1 takes bits 30 to 59, and limb 2 takes
     * the last 4 bits. Input must hold ceil(bitCount/32) words and output ceil(bitCount/30) limbs.
     */
    public static void repackTo30BitLimbs(int bitCount, int[] input, int[] output) {
        int inIndex = 0;
        int outIndex = 0;
        long buffer = 0;
        int filled = 0;

        while (bitCount > 0) {
            int targetFill = Math.min(30, bitCount);
            while (filled < targetFill) {
                // The mask reads the word as unsigned, so a set top bit cannot sign-extend into
                // bits above the filled region of the buffer.
                buffer |= ((long)input[inIndex++] & 0xFFFFFFFFL) << filled;
                filled += 32;
            }
            // (1 << 30) - 1 is 0x3FFFFFFF, which keeps exactly the low 30 bits; the rest stays in
            // the buffer for the next limb.
            output[outIndex++] = (int)buffer & ((1 << 30) - 1);
            buffer >>>= 30;
            filled -= 30;
            bitCount -= 30;
        }
    }

    /**
     * Lists the archive's entries from its central directory, never by scanning local headers, so
     * a single read of the directory gives each entry's method, sizes and local header offset.
     * Non-ZIP data, ZIP64 archives and a broken directory all raise an exception whose Spanish
     * message is meant for the user.
     */
    public static ArrayList readZipEntries(McdFileReader reader) throws Exception {
        long assetLength = reader.payloadLength;
        // The end-of-central-directory record is 22 bytes and may be followed by a comment of up
        // to 65535 bytes, so the signature must lie within the last 65557 bytes.
        int tail = (int) Math.min(assetLength, 65557L);
        if (tail < 22) throw new Exception("no es un zip (sin directorio central)");
        // readBlock is called as (length, offset) throughout this class; here it fetches the final
        // tail bytes of the payload.
        byte[] end = reader.readBlock(tail, assetLength - tail);
        int eocd = -1;
        // The scan goes backwards from the last position where a full 22-byte record fits, so the
        // match nearest the end of the payload wins.
        for (int i = tail - 22; i >= 0; i--) {
            if (readIntLE(end, i) == 0x06054b50L) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) throw new Exception("no es un zip (sin directorio central)");
        // Record offsets used: +10 total entry count, +12 central directory size, +16 its offset
        // from the start of the payload.
        int entryCount = readUnsignedShortLE(end, eocd + 10);
        long cdSize = readIntLE(end, eocd + 12);
        long cdOffset = readIntLE(end, eocd + 16);
        // 0xFFFFFFFF and 0xFFFF are the ZIP64 placeholder values; the real numbers would sit in a
        // ZIP64 record that this reader does not parse.
        if (cdOffset == 0xFFFFFFFFL || entryCount == 0xFFFF) {
            throw new Exception("zip64: no soportado");
        }
        byte[] cd = reader.readBlock((int) cdSize, cdOffset);
        ArrayList list = new ArrayList(entryCount);
        int pos = 0;
        for (int i = 0; i < entryCount; i++) {
            // Each central header must begin with 0x02014b50. A mismatch means the sizes read so
            // far are out of step with the data, so reading stops.
            if (readIntLE(cd, pos) != 0x02014b50L) {
                throw new Exception("zip da\u00f1ado (directorio central)");
            }
            int nameLen = readUnsignedShortLE(cd, pos + 28);
            int extraLen = readUnsignedShortLE(cd, pos + 30);
            int commentLen = readUnsignedShortLE(cd, pos + 32);
            // Names are decoded as UTF-8 whatever the header's language-encoding flag says.
            String name = new String(cd, pos + 46, nameLen, Charsets.UTF_8);
            // Fields passed, in this order: name, compression method (+10), compressed size (+20),
            // uncompressed size (+24), local header offset (+42).
            list.add(new ZipEntryInfo(
                    name,
                    readUnsignedShortLE(cd, pos + 10),
                    readIntLE(cd, pos + 20),
                    readIntLE(cd, pos + 24),
                    readIntLE(cd, pos + 42)
            ));
            // A central header is 46 fixed bytes followed by the variable name, extra and comment
            // fields; skipping all three lands on the next header.
            pos += 46 + nameLen + extraLen + commentLen;
        }
        return list;
    }

    /**
     * Returns -1 when the first length limbs of a equal the single-limb value expected (a[0] ==
     * expected, all others zero) and 0 otherwise, without branching on the data. For example, a =
     * {1, 0, 0} with expected 1 gives -1.
     */
    public static int nonNegativeMask(int length, int expected, int[] a) {
        int acc = a[0] ^ expected;
        for (int i = 1; i < length; i++) {
            acc |= a[i];
        }
        // For acc == 0 the expression is (0 - 1) >> 31 = -1. For any other acc, acc >>> 1 | acc &
        // 1 is positive, so subtracting 1 leaves a non-negative value and the arithmetic shift
        // gives 0.
        return (acc >>> 1 | acc & 1) - 1 >> 31;
    }

    /**
     * The stretch distance exists only from API 31; older releases always report 0.
     */
    public static float getDistance(EdgeEffect effect) {
        if (Build.VERSION.SDK_INT >= 31) {
            return f_2.b(effect);
        }
        return 0.0F;
    }

    /**
     * Looks up the platform's emoji consistency set by reflection, so it also builds against SDKs
     * that lack the class. The set is returned only if every element is an int[]. A null result,
     * any other element type, or any throwable gives an empty set.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Object invoked = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", new Class[0]).invoke(null);
            if (invoked == null) {
                return Collections.emptySet();
            }
            Set set = (Set) invoked;
            Iterator it = set.iterator();
            // The do-while returns the set once the iterator is exhausted; the first element that
            // is not an int[] leaves the loop and gives the empty set.
            do {
                if (!it.hasNext()) {
                    return set;
                }
            } while (it.next() instanceof int[]);
            return Collections.emptySet();
        } catch (Throwable unused) {
            return Collections.emptySet();
        }
    }

    /**
     * From API 28 the platform builds the parameters from the view. On older releases they are
     * rebuilt from a copy of the view's paint, its break strategy and hyphenation frequency, and a
     * text-direction heuristic chosen the way TextView would choose it.
     */
    public static z.b_2 getTextMetricsParams(d0_2 textView) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            return new z.b_2(G.q_2.c(textView));
        }
        // A new TextPaint copies the view's paint, so the parameters do not follow later changes
        // to the view's paint.
        TextPaint paint = new TextPaint(textView.getPaint());
        TextDirectionHeuristic heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int breakStrategy = o_2.a(textView);
        int hyphenationFrequency = o_2.d(textView);
        // Password fields always lay out left-to-right, whatever the locale or the view's
        // direction setting.
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            heuristic = TextDirectionHeuristics.LTR;
        } else {
            int rtlLayout = 1;
            // Input class 3 is TYPE_CLASS_PHONE; for phone input the direction follows the first
            // digit of the text locale's numbering system, right-to-left only when that digit has
            // directionality 1 or 2.
            if (sdk >= 28 && (textView.getInputType() & 0xf) == 3) {
                byte directionality = Character.getDirectionality(G.q_2.b(p_2.a(textView.getTextLocale()))[0].codePointAt(0));
                heuristic = directionality != 1 && directionality != 2 ? TextDirectionHeuristics.LTR
                        : TextDirectionHeuristics.RTL;
            } else {
                // Layout direction 1 is View.LAYOUT_DIRECTION_RTL; it matters only in the default
                // case below.
                if (textView.getLayoutDirection() != 1) {
                    rtlLayout = 0;
                }
                // Values 2 to 7 are the View.TEXT_DIRECTION constants ANY_RTL, LTR, RTL, LOCALE,
                // FIRST_STRONG_LTR and FIRST_STRONG_RTL. Value 6 keeps the FIRSTSTRONG_LTR start
                // value, and the default case (inherit or first strong) picks FIRSTSTRONG_RTL only
                // under a right-to-left layout.
                switch (textView.getTextDirection()) {
                    case 2:
                        heuristic = TextDirectionHeuristics.ANYRTL_LTR;
                        break;
                    case 3:
                        heuristic = TextDirectionHeuristics.LTR;
                        break;
                    case 4:
                        heuristic = TextDirectionHeuristics.RTL;
                        break;
                    case 5:
                        heuristic = TextDirectionHeuristics.LOCALE;
                        break;
                    case 6:
                        break;
                    case 7:
                        heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        break;
                    default:
                        if (rtlLayout != 0) {
                            heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        }
                        break;
                }
            }
        }
        return new z.b_2(paint, heuristic, breakStrategy, hyphenationFrequency);
    }

    /**
     * Stores the most significant byte first; offset through offset + 3 must lie inside the
     * buffer.
     */
    public static void writeIntBigEndian(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * Stores the least significant byte first, the mirror image of writeIntBigEndian.
     */
    public static void writeIntLittleEndian(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        buffer[offset + 2] = (byte) (value >>> 16);
        buffer[offset + 3] = (byte) (value >>> 24);
    }

    /**
     * Requires an odd x. Every odd x satisfies x*x = 1 mod 8, so x starts as its own inverse to 3
     * bits. Each step doubles the correct bits (3, 6, 12, 24, 48), and four steps therefore cover
     * all 32.
     */
    public static int modInverse32(int x) {
        // Newton iteration for the inverse of an odd value modulo 2^32
        int inv = x;
        inv = inv * (2 - x * inv);
        inv = inv * (2 - x * inv);
        inv = inv * (2 - x * inv);
        inv = inv * (2 - x * inv);
        // final result should have multiplication by x of 1 mod 2^32
        return inv;
    }

    /**
     * Prefers the public Trace.isEnabled and falls back to the hidden isTagEnabled(TRACE_TAG_APP)
     * only on devices where the public method is missing. After the fallback succeeds once, the
     * cached method makes later calls skip the public attempt.
     */
    public static boolean isTraceEnabled() {
        Method method = isTagEnabledMethod;
        boolean z = false;
        try {
            // Trace.isEnabled appeared in API 29; on older devices the call throws
            // NoSuchMethodError, which is swallowed so the reflection path can run.
            if (method == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError unused) {
        }
        try {
            if (method == null) {
                // The tag and the method are fetched together, so isTagEnabledMethod is non-null
                // only when traceTagApp is valid too.
                Field field = Trace.class.getField("TRACE_TAG_APP");
                traceTagApp = field.getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", new Class[]{Long.TYPE});
            }
            return ((Boolean) isTagEnabledMethod.invoke(null, new Object[]{Long.valueOf(traceTagApp)})).booleanValue();
        } catch (Exception e) {
            // An exception thrown inside isTagEnabled itself is passed on, unwrapped when it is a
            // RuntimeException. Lookup or access failures are only logged and report tracing as
            // off.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            return z;
        }
    }

    /**
     * The top byte needs no 0xFF mask, because shifting it left by 24 pushes every sign-extension
     * bit out of the int.
     */
    public static int readIntLittleEndian(byte[] bytes, int offset) {
        int b0 = bytes[offset] & 0xFF;
        int b1 = (bytes[offset + 1] & 0xFF) << 8;
        int b2 = (bytes[offset + 2] & 0xFF) << 16;
        int b3 = bytes[offset + 3] << 24;
        return b0 | b1 | b2 | b3;
    }

    /**
     * Both halves are masked to unsigned before combining, so a low half with bit 31 set cannot
     * fill the high half with ones.
     */
    public static long readLongLittleEndian(byte[] data, int offset) {
        long lo = readIntLittleEndian(data, offset) & 0xFFFFFFFFL;
        long hi = readIntLittleEndian(data, offset + 4) & 0xFFFFFFFFL;
        return (hi << 32) | lo;
    }

    /**
     * Writes the high half at offset and the low half at offset + 4, eight bytes in all.
     */
    public static void writeLongBigEndian(long value, byte[] buffer, int offset) {
        writeIntBigEndian((int) (value >>> 32), buffer, offset);
        writeIntBigEndian((int) (value & 0xFFFFFFFFL), buffer, offset + 4);
    }

    /**
     * Follows the constant-time divstep scheme over 30-bit limbs, inverting denominator modulo
     * numerator. f starts as the numerator and g as the denominator, d = 0 and e = 1, and the
     * final d is written to result. The numerator must be odd and its top word non-zero. Every
     * call runs the same number of batches.
     */
    public static void modularDivide(int[] numerator, int[] denominator, int[] result) {
        int len = numerator.length;
        // The bit length comes from the top word, so a top word of 0x80000000 in an 8-word array
        // gives 256 bits.
        int bitsNum = (len << 5) - Integer.numberOfLeadingZeros(numerator[len - 1]);
        // Rounds up to whole 30-bit limbs: 256 bits give (256 + 29) / 30 = 9 limbs, and every
        // working array has that length.
        int resultLen = (bitsNum + 29) / 30;
        int[] q = new int[resultLen];
        int[] r = new int[resultLen];
        int[] u = new int[resultLen];
        int[] v = new int[resultLen];
        int[] w = new int[resultLen];
        // The q and r arrays act as d and e: d starts at 0 and e at 1. Both are updated together
        // with f and g, so that d times the denominator keeps a fixed relation to f modulo the
        // numerator.
        r[0] = 1;

        repackTo30BitLimbs(bitsNum, denominator, v);
        repackTo30BitLimbs(bitsNum, numerator, w);
        // u is f and starts as a copy of the modulus; w keeps the modulus untouched for the
        // reductions in montgomeryStep.
        System.arraycopy(w, 0, u, 0, resultLen);

        // The inverse of the modulus's lowest limb lets montgomeryStep pick the multiple of the
        // modulus that clears the low 30 bits.
        int inv = modInverse32(w[0]);
        // A fixed-point bound on the divsteps needed, about 2.3 per bit. For 256 bits, (256*150964
        // + 99243) >>> 16 = 591, so the loop runs 20 batches of 30 steps, 600 divsteps.
        int iterations = (int) (bitsNum * 150964L + 99243L >>> 16);
        int sign = 0;

        for (int iter = 0; iter < iterations; iter += 30) {
            int fLow = u[0];
            int gLow = v[0];
            // The transition matrix starts as 2^30 times the identity and is halved with g on each
            // of the 30 steps. At the end it is the exact integer matrix of the batch, and
            // montgomeryReduce divides by 2^30 once.
            int mv = 0;
            int mq = 0;
            int mr = 1073741824;
            int mu = 1073741824;
            for (int step = 0; step < 30; step++) {
                // c1 is all ones when sign is negative and c0 all ones when g is odd. An odd g has
                // f, or its complement, subtracted, and when sign is also non-negative the new g
                // is added back to f, which acts as a swap. Then g and the second matrix row are
                // halved and sign is stepped. Masks replace branches, so every step costs the
                // same.
                int c1 = sign >> 31;
                int c0 = -(gLow & 1);
                int newG = gLow - ((fLow ^ c1) & c0);
                int newQ = mq - ((mu ^ c1) & c0);
                int newR = mr - ((mv ^ c1) & c0);
                int swap = c0 & ~c1;
                fLow += newG & swap;
                mu += newQ & swap;
                mv += swap & newR;
                gLow = newG >> 1;
                mq = newQ >> 1;
                mr = newR >> 1;
                sign = (sign ^ swap) + 1;
            }

            // Matrix order is {u, v, q, r}; both helpers read the same four entries, one applying
            // them to d and e, the other to f and g.
            int[] matrix = new int[]{mu, mv, mq, mr};
            montgomeryStep(resultLen, inv, q, r, matrix, w);
            montgomeryReduce(resultLen, u, v, matrix);
        }

        // At the end f is plus or minus one. fixSign is -1 when f is negative, in which case f and
        // d are negated with carries renormalised to 30-bit limbs, which gives the sign correction
        // that makes d the inverse.
        int msb = resultLen - 1;
        int fixSign = u[msb] >> 31;
        int carry = 0;
        for (int i = 0; i < msb; i++) {
            int tmp = (u[i] ^ fixSign) - fixSign + carry;
            u[i] = tmp & 0x3FFFFFFF;
            carry = tmp >> 30;
        }
        u[msb] = (u[msb] ^ fixSign) - fixSign + carry;

        // If d's top limb is negative the modulus is added before the negation, and again after
        // it, so d ends in the range 0 to modulus - 1 before it is packed into 32-bit words.
        int dSign = q[msb] >> 31;
        carry = 0;
        for (int i = 0; i < msb; i++) {
            int tmp = ((q[i] + (w[i] & dSign)) ^ fixSign) - fixSign + carry;
            q[i] = tmp & 0x3FFFFFFF;
            carry = tmp >> 30;
        }
        q[msb] = ((q[msb] + (dSign & w[msb])) ^ fixSign) - fixSign + carry;

        int dSign2 = q[msb] >> 31;
        carry = 0;
        for (int i = 0; i < msb; i++) {
            int tmp = q[i] + (w[i] & dSign2) + carry;
            q[i] = tmp & 0x3FFFFFFF;
            carry = tmp >> 30;
        }
        q[msb] = q[msb] + (dSign2 & w[msb]) + carry;

        // Converts d back into 32-bit words covering the same bit length as the modulus.
        repackFrom30BitLimbs(bitsNum, q, result);
        nonNegativeMask(resultLen, 1, u);
        nonNegativeMask(resultLen, 0, v);
    }

    /**
     * Variable-time form of the same inversion: a is the odd modulus and b the value to invert. It
     * skips runs of zero bits in g and stops early once g reaches zero. result is written only
     * when the final f equals one, that is when b is invertible; otherwise result is left
     * unchanged.
     */
    public static void binaryGcdDivide(int[] a, int[] b, int[] result) {
        int lenA = a.length;
        int top = lenA - 1;
        int bits = (lenA << 5) - Integer.numberOfLeadingZeros(a[top]);
        int resultLen = (bits + 29) / 30;
        int bitsB;
        // Finds b's bit length, scanning down from a's top index, so b must be at least as long as
        // a; all-zero words give 0.
        while (true) {
            if (top < 0) {
                bitsB = 0;
                break;
            }
            int word = b[top];
            if (word != 0) {
                bitsB = top * 32 + 32 - Integer.numberOfLeadingZeros(word);
                break;
            }
            top--;
        }
        int divsteps = bits - bitsB;
        int[] q = new int[resultLen];
        int[] r = new int[resultLen];
        int[] u = new int[resultLen];
        int[] v = new int[resultLen];
        int[] w = new int[resultLen];
        r[0] = 1;
        repackTo30BitLimbs(bits, b, v);
        repackTo30BitLimbs(bits, a, w);
        System.arraycopy(w, 0, u, 0, resultLen);
        // eta starts at minus the difference in bit length, so the first swaps happen only once
        // g's lead over f's size has been worked off.
        int eta = -divsteps;
        int inv = modInverse32(w[0]);
        // Upper bound on divsteps before giving up, with a larger constant for short inputs. For
        // 256 bits, (256*188898 + 181188) >>> 16 = 740.
        int maxDivsteps = (int) (bits * 188898L + (bits < 46 ? 308405 : 181188) >>> 16);
        // usedLen is the number of limbs still holding f and g; it shrinks as they get shorter,
        // which cuts the work of later batches.
        int usedLen = resultLen;

        while (true) {
            // A zero low limb may mean g is zero; the remaining limbs are ORed in only then, so
            // the full check is usually skipped.
            int gAll = v[0];
            if (gAll == 0) {
                for (int j = 1; j < usedLen; j++) {
                    gAll |= v[j];
                }
                if (gAll == 0) {
                    // g is zero, so f is the gcd up to sign. A negative d gets the modulus added,
                    // and a negative f negates both d and f, which gives the sign correction.
                    int fSign = u[usedLen - 1] >> 31;
                    int dSign = q[resultLen - 1] >> 31;
                    if (dSign < 0) {
                        dSign = addLimbs(resultLen, q, w);
                    }
                    if (fSign < 0) {
                        dSign = negateLimbs(resultLen, q);
                        negateLimbs(usedLen, u);
                    }
                    // f must be exactly one. Any other value means a gcd above one, and the method
                    // returns without touching result.
                    int notOne = u[0] ^ 1;
                    if (notOne == 0) {
                        for (int j = 1; j < usedLen; j++) {
                            notOne |= u[j];
                        }
                        if (notOne == 0) {
                            if (dSign < 0) {
                                addLimbs(resultLen, q, w);
                            }
                            repackFrom30BitLimbs(bits, q, result);
                        }
                    }
                    return;
                }
            }
            // Reaching the bound without g becoming zero ends the call with result untouched.
            if (divsteps >= maxDivsteps) {
                return;
            }
            divsteps += 30;
            int fLow = u[0];
            int gLow = v[0];
            int bitsLeft = 30;
            int mq = 0;
            int mv = 0;
            int mr = 1;
            int mu = 1;
            while (true) {
                // OR-ing in ones above bitsLeft caps the trailing-zero count at bitsLeft, so a
                // gLow of 0 with 30 bits left gives 30 and never 32.
                int zeros = Integer.numberOfTrailingZeros(gLow | -1 << bitsLeft);
                int g = gLow >> zeros;
                // Dividing g by 2^zeros is recorded by doubling the first row instead, so the
                // matrix stays integral with a common 2^30 scale at the end of the batch.
                mu <<= zeros;
                mv <<= zeros;
                eta -= zeros;
                bitsLeft -= zeros;
                // Once all 30 bits of the batch are used, the matrix is applied to the full d, e,
                // f and g.
                if (bitsLeft <= 0) {
                    int[] matrix = new int[]{mu, mv, mq, mr};
                    montgomeryStep(resultLen, inv, q, r, matrix, w);
                    montgomeryReduce(usedLen, u, v, matrix);
                    int last = usedLen - 1;
                    int fTop = u[last];
                    int gTop = v[last];
                    int next = usedLen - 2;
                    // The top limb of f and of g can be folded into the limb below when each is 0
                    // or -1 (x >> 31 ^ x == 0) and at least two limbs remain. Limb 29+ then
                    // absorbs it shifted by 30, and usedLen drops by one.
                    if ((next >> 31 | fTop >> 31 ^ fTop | gTop >> 31 ^ gTop) == 0) {
                        u[next] = fTop << 30 | u[next];
                        v[next] = gTop << 30 | v[next];
                        usedLen--;
                    }
                    break;
                }
                int factor;
                // When eta is not positive, f and -g trade places, with the matrix rows swapped to
                // match, and eta becomes 2 - eta. The factor uses a Newton inverse of the new f to
                // 6 bits; (g*g - 2)*g is the inverse mod 64 for odd g.
                if (eta <= 0) {
                    eta = 2 - eta;
                    int negF = -fLow;
                    int negU = -mu;
                    // Java precedence reads the mask as (-1 >>> (32 - k)) & 0x3f with k = min(eta,
                    // bitsLeft), so at most 6 low bits of g are cleared per round.
                    factor = (g * g - 2) * (g * negF) & (-1 >>> 32 - (eta > bitsLeft ? bitsLeft : eta) & 0x3f);
                    fLow = g;
                    g = negF;
                    mu = mq;
                    mq = negU;
                    int previousR = mr;
                    mr = -mv;
                    mv = previousR;
                } else {
                    // ((f + 1) & 4) << 1 plus f gives the inverse of an odd f mod 16; for f = 3 it
                    // yields 11, and 3*11 = 33 = 1 mod 16. Multiplied by -g it clears up to
                    // min(eta, bitsLeft, 4) low bits of g.
                    factor = (((fLow + 1 & 4) << 1) + fLow) * -g & (-1 >>> 32 - (eta > bitsLeft ? bitsLeft : eta) & 0xf);
                }
                // The second row of the matrix and the low word of g take the same combination of
                // f, so the matrix always describes the current g.
                mq += mu * factor;
                mr += factor * mv;
                gLow = g + fLow * factor;
            }
        }
    }

    /**
     * Schoolbook product of two 7-word unsigned numbers into the 14 words zz[0..13]. Row 0
     * overwrites zz[0..7] and each later row i adds into zz[i..i+7], so earlier contents of zz do
     * not matter.
     */
    public static void multiplyLimbs(int[] x, int[] y, int[] zz) {
        long y0 = y[0] & 0xffffffffL;
        long y1 = y[1] & 0xffffffffL;
        long y2 = y[2] & 0xffffffffL;
        long y3 = y[3] & 0xffffffffL;
        long y4 = y[4] & 0xffffffffL;
        long y5 = y[5] & 0xffffffffL;
        long y6 = y[6] & 0xffffffffL;
        long x0 = x[0] & 0xffffffffL;
        long c0 = x0 * y0;
        zz[0] = (int) c0;
        long c1 = x0 * y1 + (c0 >>> 32);
        zz[1] = (int) c1;
        long c2 = x0 * y2 + (c1 >>> 32);
        zz[2] = (int) c2;
        long c3 = x0 * y3 + (c2 >>> 32);
        zz[3] = (int) c3;
        long c4 = x0 * y4 + (c3 >>> 32);
        zz[4] = (int) c4;
        long c5 = x0 * y5 + (c4 >>> 32);
        zz[5] = (int) c5;
        long c6 = x0 * y6 + (c5 >>> 32);
        zz[6] = (int) c6;
        // Row 0's final carry goes into the word after its last column, which later rows read back
        // as an existing partial sum.
        zz[7] = (int) (c6 >>> 32);
        for (int i = 1; i < 7; i++) {
            long xi = x[i] & 0xffffffffL;
            long t0 = xi * y0 + (zz[i] & 0xffffffffL);
            zz[i] = (int) t0;
            long t1 = xi * y1 + (zz[i + 1] & 0xffffffffL) + (t0 >>> 32);
            zz[i + 1] = (int) t1;
            long t2 = xi * y2 + (zz[i + 2] & 0xffffffffL) + (t1 >>> 32);
            zz[i + 2] = (int) t2;
            long t3 = xi * y3 + (zz[i + 3] & 0xffffffffL) + (t2 >>> 32);
            zz[i + 3] = (int) t3;
            long t4 = xi * y4 + (zz[i + 4] & 0xffffffffL) + (t3 >>> 32);
            zz[i + 4] = (int) t4;
            long t5 = xi * y5 + (zz[i + 5] & 0xffffffffL) + (t4 >>> 32);
            zz[i + 5] = (int) t5;
            long t6 = xi * y6 + (zz[i + 6] & 0xffffffffL) + (t5 >>> 32);
            zz[i + 6] = (int) t6;
            zz[i + 7] = (int) (t6 >>> 32);
        }
    }

    /**
     * Adds y[0..13] times the single word x into z at zOff, propagating carries through the 14
     * words, and returns the final carry word without storing it. z needs zOff + 14 words.
     */
    public static int multiplyWordAddTo(int x, int zOff, int[] y, int[] z) {
        long xValue = x & 0xffffffffL;
        long carry = 0L;
        int i = 0;
        do {
            long product = (y[i] & 0xffffffffL) * xValue;
            int zi = zOff + i;
            long sum = product + (z[zi] & 0xffffffffL) + carry;
            z[zi] = (int) sum;
            carry = sum >>> 32;
        } while (++i < 14);
        return (int) carry;
    }

    /**
     * Negates a number in 30-bit limbs in place, renormalising every limb but the top to
     * 0..0x3FFFFFFF. It returns the top limb shifted right by 30, which is -1 when the result is
     * negative and 0 otherwise.
     */
    public static int negateLimbs(int length, int[] a) {
        int last = length - 1;
        int carry = 0;
        for (int i = 0; i < last; i++) {
            int diff = carry - a[i];
            a[i] = 0x3fffffff & diff;
            carry = diff >> 30;
        }
        return (a[last] = carry - a[last]) >> 30;
    }

    /**
     * Computes the verdict once per process and caches it in signatureVerified; later calls return
     * the cached value without touching the package manager. Each signing certificate is hashed
     * with SHA-256, formatted by JoinFormatter, and compared with a fixed string; a match makes
     * the result true.
     */
    public static boolean isAppSigned(MainActivity activity) {
        Boolean cached = signatureVerified;
        if (cached != null) return cached;
        boolean verified = false;
        try {
            PackageManager pm = activity.getPackageManager();
            Signature[] signatures;
            // From API 28 the signing info separates multi-signer packages, which use the content
            // signers, from single-signer packages, which use the rotation history including
            // earlier certificates.
            if (Build.VERSION.SDK_INT >= 28) {
                android.content.pm.PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo si = info.signingInfo;
                if (si == null) signatures = new Signature[0];
                else if (si.hasMultipleSigners()) signatures = si.getApkContentsSigners();
                else signatures = si.getSigningCertificateHistory();
            } else{
                android.content.pm.PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            // A null array is treated as empty, which leaves the verdict false.
            if (signatures == null) signatures = new Signature[0];
            for (int i = 0; i < signatures.length; i++) {
                byte[] der = signatures[i].toByteArray();
                // The digest comes from a new instance per certificate, so no state carries over
                // between hashes.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] hashBytes = digest.digest(der);
                Intrinsics.checkNotNullExpressionValue(hashBytes, "digest(...)");
                String hashHex = ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", new JoinFormatter(3));
                if (hashHex.equals("")) {
                    verified = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        signatureVerified = verified;
        return verified;
    }

    /**
     * From API 31 the platform returns the distance it actually consumed. Before that the pull is
     * passed to e_2.a and the full deltaDistance is reported as consumed.
     */
    public static float onPullDistance(EdgeEffect effect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 31) {
            return f_2.c(effect, deltaDistance, displacement);
        }
        e_2.a(effect, deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Returns the "norvik" folder under the app's files directory without creating it. On the way
     * it renames an existing "recomp" folder to that name when the new one does not yet exist. It
     * also deletes any "program" folder, and it does so on every call.
     */
    public static File getGameDataDir(Context folder) {
        Intrinsics.checkNotNullParameter(folder, "ctx");
        File dataDir = new File(folder.getFilesDir(), "norvik");
        File legacy = new File(folder.getFilesDir(), "recomp");
        // The rename runs only while the new folder is absent, so data already in "norvik" is
        // never replaced by the old folder.
        if (legacy.isDirectory() && !dataDir.exists()) {
            legacy.renameTo(dataDir);
        }
        File program = new File(folder.getFilesDir(), "program");
        if (!program.isDirectory()) {
            program = null;
        }
        if (program != null) {
            FilesKt.deleteRecursively(program);
        }
        return dataDir;
    }

    /**
     * Reads an OpenType font's table directory to find the "meta" table, then the emoji entry
     * within it, and returns a J.b_2 that points at the FlatBuffers root of that data. The
     * duplicate keeps the caller's buffer position and byte order untouched. A missing table or
     * entry throws IOException.
     */
    public static J.b_2 readFontMetadata(MappedByteBuffer bf) throws IOException {
        ByteBuffer byteBuffer = bf.duplicate();
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        // Skips the 4-byte sfnt version to reach the table count.
        byteBuffer.position(byteBuffer.position() + 4);
        int tableCount = byteBuffer.getShort() & 65535;
        // More than 100 tables is refused before the directory is walked.
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        // Skips searchRange, entrySelector and rangeShift, 6 bytes in all, to reach the first
        // 16-byte table record.
        byteBuffer.position(byteBuffer.position() + 6);
        int tableIndex = 0;
        long metaOffset;
        while (true) {
            if (tableIndex >= tableCount) {
                metaOffset = -1L;
                break;
            }
            // Record layout: tag, 4-byte checksum (skipped), offset, 4-byte length (skipped). The
            // offset is read as unsigned.
            int tag = byteBuffer.getInt();
            byteBuffer.position(byteBuffer.position() + 4);
            metaOffset = byteBuffer.getInt() & 4294967295L;
            byteBuffer.position(byteBuffer.position() + 4);
            // "meta" table
            if (1835365473 == tag) {
                break;
            }
            tableIndex++;
        }
        if (metaOffset != -1L) {
            // Adding (metaOffset - position) to the position moves it to metaOffset.
            byteBuffer.position(byteBuffer.position() + ((int) (metaOffset - byteBuffer.position())));
            // Skips the meta header's version, flags and reserved words to reach the count of data
            // maps.
            byteBuffer.position(byteBuffer.position() + 12);
            long listCount = byteBuffer.getInt() & 4294967295L;
            for (int i = 0; i < listCount; i++) {
                // Each data map holds a tag, an offset from the start of the meta table, and a
                // length, which is read and ignored.
                int tag = byteBuffer.getInt();
                long dataOffset = byteBuffer.getInt() & 4294967295L;
                byteBuffer.getInt();
                // "Emji" or "emji" data
                if (1164798569 == tag || 1701669481 == tag) {
                    // The data offset is relative to the meta table, hence the sum with
                    // metaOffset.
                    byteBuffer.position((int) (dataOffset + metaOffset));
                    J.b_2 fontMetaTable = new J.b_2();
                    // The emoji data is a FlatBuffer and is little-endian, unlike the big-endian
                    // font tables around it.
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    // The first int is the unsigned offset from the current position to the root
                    // table.
                    int root = byteBuffer.position() + byteBuffer.getInt(byteBuffer.position());
                    fontMetaTable.d = byteBuffer;
                    fontMetaTable.a = root;
                    // The root begins with a signed offset back to its vtable; the first short of
                    // the vtable, stored in c, is the vtable's byte size.
                    int vtable = fontMetaTable.b = root - byteBuffer.getInt(root);
                    fontMetaTable.c = ((ByteBuffer) fontMetaTable.d).getShort(vtable);
                    return fontMetaTable;
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Gives a relative path with '/' separators, or null for any entry name that must not be
     * written. Null results come from empty names, names starting with '/', drive letters, any
     * ".." segment, or names that contain nothing but empty and "." segments. For example
     * "a\\.\\b//c" gives "a/b/c", "dir/" gives "dir", and "x/../y" gives null.
     */
    public static String sanitizeZipPath(String zipPath) {
        String withForwardSlashes = zipPath.replace('\\', '/');
        Intrinsics.checkNotNullExpressionValue(withForwardSlashes, "replace(...)");

        // Backslashes are already turned into slashes, so "\\root" is caught by the leading "/"
        // test too.
        if (withForwardSlashes.length() != 0 && !StringsKt.startsWith(withForwardSlashes, "/", false)) {
            // A drive prefix such as "C:" marks an absolute Windows path.
            Pattern compile = Pattern.compile("^[A-Za-z]:");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");

            if (!compile.matcher(withForwardSlashes).find()) {
                Iterable split = StringsKt.split(withForwardSlashes, new char[]{'/'}, false, 0);
                ArrayList arrayDeque = new ArrayList();
                for (Object obj : split) {
                    String part = (String) obj;
                    // Empty and "." segments are dropped, which also removes doubled and trailing
                    // slashes.
                    if (part.length() > 0 && !part.equals(".")) {
                        arrayDeque.add(obj);
                    }
                }
                if (!arrayDeque.isEmpty()) {
                    Iterator iterator = arrayDeque.iterator();
                    while (iterator.hasNext()) {
                        // Any ".." rejects the whole name, even one that would stay inside the
                        // folder after resolution.
                        if (Intrinsics.areEqual((String) iterator.next(), "..")) {
                            return null;
                        }
                    }
                }
                if (!arrayDeque.isEmpty()) {
                    return CollectionsKt.joinToString(arrayDeque, "/", "", "", -1, "...", null);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Streams one entry's uncompressed bytes to out, locating the data through the local header
     * because its name and extra lengths can differ from the central copy. Only stored (0) and
     * deflated (8) entries are handled. The byte count must equal the declared uncompressed size.
     * The caller owns out and closes it.
     */
    public static void writeZipEntry(McdFileReader reader, ZipEntryInfo entry, OutputStream out) {
        try {
            long entryStart = entry.offset;
            // The fixed part of a local header is 30 bytes and must begin with 0x04034b50.
            byte[] localHeaderBytes = reader.readBlock(30, entryStart);
            if (readIntLE(localHeaderBytes, 0) != 0x04034b50L) {
                throw new Exception("zip da\u00f1ado (" + entry.name + ")");
            }
            int localNameLen = readUnsignedShortLE(localHeaderBytes, 26);
            int localExtraLen = readUnsignedShortLE(localHeaderBytes, 28);
            // Data begins after the fixed header, the local name and the local extra field;
            // lengths are read from +26 and +28.
            long dataStart = entryStart + 30 + localNameLen + localExtraLen;
            long uncompressedSize = entry.size;
            long compressedSize = entry.compressedSize;
            int method = entry.method;
            long written;

            if (method == 0) {
                // Stored: simple copy from reader.
                written = 0;
                long remaining = compressedSize;
                long offset = dataStart;
                // Copies in 256 KiB pieces, so memory use stays bounded for large entries.
                final int BUF_SIZE = 256 * 1024;
                while (remaining > 0) {
                    int toRead = (int) Math.min(BUF_SIZE, remaining);
                    byte[] chunk = reader.readBlock(toRead, offset);
                    out.write(chunk);
                    offset += toRead;
                    remaining -= toRead;
                    written += toRead;
                }
            } else if (method == 8) {
                // Deflated: feed compressed blocks into inflater.
                written = 0;
                // nowrap=true expects raw deflate data with no zlib header or checksum, which is
                // how ZIP stores method 8.
                Inflater inflater = new Inflater(true);
                try {
                    final int IN_BUF = 256 * 1024;
                    byte[] buf = new byte[IN_BUF];
                    long consumed = 0;
                    boolean paddingFed = false;
                    while (!inflater.finished()) {
                        if (inflater.needsInput()) {
                            if (consumed < compressedSize) {
                                int toRead = (int) Math.min(IN_BUF, compressedSize - consumed);
                                inflater.setInput(reader.readBlock(toRead, dataStart + consumed));
                                consumed += toRead;
                            } else {
                                // Raw deflate may need one extra dummy byte to finish.
                                if (paddingFed) {
                                    throw new Exception("zip da\u00f1ado (" + entry.name + ": cortado)");
                                }
                                inflater.setInput(new byte[1]);
                                paddingFed = true;
                            }
                        }
                        int n = inflater.inflate(buf);
                        if (n > 0) {
                            written += n;
                            // Output beyond the declared size fails at once instead of writing an
                            // oversized file.
                            if (written > uncompressedSize) {
                                throw new Exception("zip da\u00f1ado (" + entry.name + ": tama\u00f1o)");
                            }
                            out.write(buf, 0, n);
                            continue;
                        }
                        // Zero output with a preset dictionary requested, or with the inflater
                        // neither wanting input nor finished, cannot make progress, so the entry
                        // counts as damaged.
                        if (inflater.needsDictionary() || !inflater.needsInput() && !inflater.finished()) {
                            throw new Exception("zip da\u00f1ado (" + entry.name + ")");
                        }
                    }
                } finally {
                    // end releases the inflater's native memory on every path, errors included.
                    inflater.end();
                }
            } else {
                throw new Exception("zip: m\u00e9todo " + method + " no soportado (" + entry.name + ")");
            }

            // For stored entries written counts the compressed bytes, so a stored entry whose two
            // declared sizes differ is rejected.
            if (written != uncompressedSize) {
                throw new Exception("zip da\u00f1ado (" + entry.name + ": tama\u00f1o)");
            }
        } catch (Throwable undeclared$) {
            // Checked exceptions leave unchanged through sneakyThrow, even though the signature
            // declares none.
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Adds b into a in 30-bit limbs, keeping every limb but the top within 30 bits. The top limb
     * holds the full sum and its bits above 30 come back as the return value, 0 or -1 for a sign,
     * or a positive carry.
     */
    public static int addLimbs(int length, int[] a, int[] b) {
        int i = 0;
        int carry = 0;
        for (int last = length - 1; i < last; i++) {
            int sum = a[i] + b[i] + carry;
            a[i] = sum & 0x3FFFFFFF;
            carry = sum >> 30;
        }
        int finalSum = a[length - 1] + b[length - 1] + carry;
        a[length - 1] = finalSum;
        return finalSum >> 30;
    }

    /**
     * Attaches exception to throwable as suppressed, except when both are the same object;
     * Throwable.addSuppressed refuses self-suppression. Below API 19 it uses the reflected method
     * stored in g0.a_2.a and does nothing when that field is null.
     */
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(throwable, "<this>");
            Intrinsics.checkNotNullParameter(exception, "exception");
            if (throwable != exception) {
                Integer apiVersion = Build.VERSION.SDK_INT;
                if (apiVersion != null && apiVersion.intValue() < 19) {
                    Method addSuppressedMethod = g0.a_2.a;
                    if (addSuppressedMethod != null) {
                        addSuppressedMethod.invoke(throwable, exception);
                    }
                } else {
                    throwable.addSuppressed(exception);
                }
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Sets the distance from the view top to the first baseline. From API 28 the platform does
     * this; earlier the top padding is set to height + top, with top taken from the font top or
     * ascent depending on font padding. With top -20 and height 30 the padding becomes 10. Heights
     * not above |top| leave the padding unchanged.
     */
    public static void setFirstBaselineToTopHeight(TextView view, int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        if (Build.VERSION.SDK_INT >= 28) {
            G.q_2.d(view, height);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = view.getPaint().getFontMetricsInt();
        int top;
        if (view.getIncludeFontPadding()) {
            top = fontMetricsInt.top;
        } else {
            top = fontMetricsInt.ascent;
        }
        if (height > Math.abs(top)) {
            view.setPadding(view.getPaddingLeft(), height + top, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Adds x[xOff..xOff+6] and the 32-bit carryIn, both read as unsigned, into z[zOff..zOff+6],
     * and returns the carry out of the seventh word, 0 or 1.
     */
    public static int addWithCarry(int xOff, int[] x, int zOff, int[] z, int carryIn) {
        long carry = (x[xOff] & 0xFFFFFFFFL) + (z[zOff] & 0xFFFFFFFFL) + (carryIn & 0xFFFFFFFFL);
        z[zOff] = (int)carry;
        carry = (x[xOff + 1] & 0xFFFFFFFFL) + (z[zOff + 1] & 0xFFFFFFFFL) + (carry >>> 32);
        z[zOff + 1] = (int)carry;
        carry = (x[xOff + 2] & 0xFFFFFFFFL) + (z[zOff + 2] & 0xFFFFFFFFL) + (carry >>> 32);
        z[zOff + 2] = (int)carry;
        carry = (x[xOff + 3] & 0xFFFFFFFFL) + (z[zOff + 3] & 0xFFFFFFFFL) + (carry >>> 32);
        z[zOff + 3] = (int)carry;
        carry = (x[xOff + 4] & 0xFFFFFFFFL) + (z[zOff + 4] & 0xFFFFFFFFL) + (carry >>> 32);
        z[zOff + 4] = (int)carry;
        carry = (x[xOff + 5] & 0xFFFFFFFFL) + (z[zOff + 5] & 0xFFFFFFFFL) + (carry >>> 32);
        z[zOff + 5] = (int)carry;
        carry = (x[xOff + 6] & 0xFFFFFFFFL) + (0xFFFFFFFFL & z[zOff + 6]) + (carry >>> 32);
        z[zOff + 6] = (int)carry;
        carry >>>= 32;
        return (int)carry;
    }

    /**
     * Sets the bottom padding so the last baseline sits height pixels above the bottom edge:
     * height minus the font bottom or descent, depending on font padding. With bottom 5 and height
     * 12 the padding becomes 7. Heights not above |bottom| leave the padding unchanged. Negative
     * heights throw.
     */
    public static void setLastBaselineToBottomHeight(TextView view, int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        Paint.FontMetricsInt fontMetricsInt = view.getPaint().getFontMetricsInt();
        int bottom;
        if (view.getIncludeFontPadding()) {
            bottom = fontMetricsInt.bottom;
        } else {
            bottom = fontMetricsInt.descent;
        }
        if (height > Math.abs(bottom)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), height - bottom);
        }
    }

    /**
     * Adds a[0..13] into b[length..length+13] and returns the carry out, 0 or 1; length here is an
     * offset into b.
     */
    public static int addLimbsAt(int length, int[] a, int[] b) {
        long carry = 0;
        for (int i = 0; i < 14; i++) {
            long sum = (long)(a[i] & 0xFFFFFFFFL) + (long)(b[length + i] & 0xFFFFFFFFL) + carry;
            b[length + i] = (int)sum;
            carry = sum >>> 32;
        }
        return (int)carry;
    }

    /**
     * Reaches the requested line height by adding the difference from the font's own spacing as
     * extra spacing, with multiplier 1. With a font height of 20 and a target of 24, the extra
     * spacing is 4. A target equal to the font height changes nothing.
     */
    public static void setLineHeight(TextView view, int lineHeight) {
        if (lineHeight < 0) {
            throw new IllegalArgumentException();
        }
        int fontHeight = view.getPaint().getFontMetricsInt(null);
        if (lineHeight != fontHeight) {
            view.setLineSpacing(lineHeight - fontHeight, 1.0F);
        }
    }

    /**
     * Adds data[7..13] to other[14..20] and stores each sum word into both arrays, so afterwards
     * both hold the same seven words; the return is the final carry, 0 or 1.
     */
    public static int addUpperHalf(int[] data, int[] other) {
        long carry = (data[7] & 0xFFFFFFFFL) + (other[14] & 0xFFFFFFFFL);
        other[14] = data[7] = (int)carry;
        carry = (data[8] & 0xFFFFFFFFL) + (other[15] & 0xFFFFFFFFL) + (carry >>> 32);
        other[15] = data[8] = (int)carry;
        carry = (data[9] & 0xFFFFFFFFL) + (other[16] & 0xFFFFFFFFL) + (carry >>> 32);
        other[16] = data[9] = (int)carry;
        carry = (data[10] & 0xFFFFFFFFL) + (other[17] & 0xFFFFFFFFL) + (carry >>> 32);
        other[17] = data[10] = (int)carry;
        carry = (data[11] & 0xFFFFFFFFL) + (other[18] & 0xFFFFFFFFL) + (carry >>> 32);
        other[18] = data[11] = (int)carry;
        carry = (data[12] & 0xFFFFFFFFL) + (other[19] & 0xFFFFFFFFL) + (carry >>> 32);
        other[19] = data[12] = (int)carry;
        carry = (data[13] & 0xFFFFFFFFL) + (other[20] & 0xFFFFFFFFL) + (carry >>> 32);
        other[20] = data[13] = (int)carry;
        carry >>>= 32;
        return (int)carry;
    }

    /**
     * Puts the text around the cursor and the selection bounds into the EditorInfo extras under
     * the androidx EditorInfoCompat keys, creating the extras bundle if needed. The text goes in
     * as a new SpannableStringBuilder holding a copy, or as null when none is given. i is stored
     * as the selection head and i2 as the end.
     */
    public static void putSurroundingText(EditorInfo editorInfo, CharSequence charSequence, int i, int i2) {
        SpannableStringBuilder spannableStringBuilder = null;
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        Bundle bundle = editorInfo.extras;
        if (charSequence != null) {
            spannableStringBuilder = new SpannableStringBuilder(charSequence);
        }
        bundle.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannableStringBuilder);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", i);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", i2);
    }

    /**
     * Adds value to word 21 and, on overflow, increments words 22 upward until one does not wrap
     * to zero; the ripple stops at word 27.
     */
    public static void addToLimb21(int value, int[] data) {
        long result = (value & 0xFFFFFFFFL) + (data[21] & 0xFFFFFFFFL);
        data[21] = (int)result;
        if (result >>> 32 != 0) {
            for (int i = 22; i < 28; i++) {
                if (++data[i] != 0)
                    break;
            }
        }
    }

    /**
     * Squares a 7-word number into 14 words. The loop first stores each x[i]^2 for i from 6 down
     * to 1, halved (shifted right by 1) into word pair 2i, with each dropped low bit moved into
     * the top of the word below. The tail adds x0^2 and every cross product once, then shifts
     * everything left by one bit. That doubles the cross products and restores the squares.
     */
    public static void squareLimbs(int[] x, int[] zz) {
        long x0 = x[0] & 0xffffffffL;
        int zzPos = 14;
        int c = 0;
        int i = 6;
        while (true) {
            int next = i - 1;
            long xValue = x[i] & 0xffffffffL;
            long p = xValue * xValue;
            // c holds the low word of the previous, higher square, and its bit 0 is the bit the
            // halving dropped, so it becomes the top bit of this lower word.
            zz[zzPos - 1] = c << 31 | (int) (p >>> 33);
            zzPos -= 2;
            zz[zzPos] = (int) (p >>> 1);
            c = (int) p;
            // After word 1 is stored, x0 is handled with the cross products instead of in the
            // loop, since word 0 has no lower neighbour to receive a dropped bit.
            if (next <= 0) {
                long sq0 = x0 * x0;
                zz[0] = (int) sq0;
                long x1 = x[1] & 0xffffffffL;
                long zz2 = zz[2] & 0xffffffffL;
                long t1 = (sq0 >>> 33 | c << 31 & 0xffffffffL) + x1 * x0;
                int w1 = (int) t1;
                zz[1] = w1 << 1 | (int) (sq0 >>> 32) & 1;
                long x2 = x[2] & 0xffffffffL;
                int zz3 = zz[3];
                long zz4 = zz[4] & 0xffffffffL;
                long t2 = zz2 + (t1 >>> 32) + x2 * x0;
                int w2 = (int) t2;
                zz[2] = w2 << 1 | w1 >>> 31;
                long m1 = x2 * x1 + (t2 >>> 32) + (zz3 & 0xffffffffL);
                long t3 = zz4 + (m1 >>> 32);
                long x3 = x[3] & 0xffffffffL;
                long t4 = (zz[5] & 0xffffffffL) + (t3 >>> 32);
                long t5 = (zz[6] & 0xffffffffL) + (t4 >>> 32);
                long t6 = x3 * x0 + (m1 & 0xffffffffL);
                int w3 = (int) t6;
                zz[3] = w3 << 1 | w2 >>> 31;
                long m2 = x3 * x1 + (t6 >>> 32) + (t3 & 0xffffffffL);
                long m3 = x3 * x2 + (m2 >>> 32) + (t4 & 0xffffffffL);
                long t7 = t5 + (m3 >>> 32);
                long x4 = x[4] & 0xffffffffL;
                long t8 = (zz[7] & 0xffffffffL) + (t7 >>> 32);
                long t9 = (zz[8] & 0xffffffffL) + (t8 >>> 32);
                long t10 = x4 * x0 + (m2 & 0xffffffffL);
                int w4 = (int) t10;
                zz[4] = w3 >>> 31 | w4 << 1;
                long m4 = x4 * x1 + (t10 >>> 32) + (m3 & 0xffffffffL);
                long m5 = x4 * x2 + (m4 >>> 32) + (t7 & 0xffffffffL);
                long m6 = x4 * x3 + (m5 >>> 32) + (t8 & 0xffffffffL);
                long t11 = t9 + (m6 >>> 32);
                long x5 = x[5] & 0xffffffffL;
                long t12 = (zz[9] & 0xffffffffL) + (t11 >>> 32);
                long t13 = (zz[10] & 0xffffffffL) + (t12 >>> 32);
                long t14 = x5 * x0 + (m4 & 0xffffffffL);
                int w5 = (int) t14;
                zz[5] = w5 << 1 | w4 >>> 31;
                long m7 = x5 * x1 + (t14 >>> 32) + (m5 & 0xffffffffL);
                long m8 = x5 * x2 + (m7 >>> 32) + (m6 & 0xffffffffL);
                long m9 = x5 * x3 + (m8 >>> 32) + (t11 & 0xffffffffL);
                long m10 = x5 * x4 + (m9 >>> 32) + (t12 & 0xffffffffL);
                long t15 = t13 + (m10 >>> 32);
                long x6 = x[6] & 0xffffffffL;
                long t16 = (zz[11] & 0xffffffffL) + (t15 >>> 32);
                long t17 = (zz[12] & 0xffffffffL) + (t16 >>> 32);
                long t18 = x6 * x0 + (m7 & 0xffffffffL);
                int w6 = (int) t18;
                zz[6] = w6 << 1 | w5 >>> 31;
                long m11 = x6 * x1 + (t18 >>> 32) + (m8 & 0xffffffffL);
                long m12 = x6 * x2 + (m11 >>> 32) + (m9 & 0xffffffffL);
                long m13 = x6 * x3 + (m12 >>> 32) + (m10 & 0xffffffffL);
                long m14 = x6 * x4 + (m13 >>> 32) + (t15 & 0xffffffffL);
                long m15 = x6 * x5 + (m14 >>> 32) + (0xffffffffL & t16);
                long t19 = t17 + (m15 >>> 32);
                int w7 = (int) m11;
                zz[7] = w7 << 1 | w6 >>> 31;
                int w8 = (int) m12;
                zz[8] = w7 >>> 31 | w8 << 1;
                int w9 = (int) m13;
                zz[9] = w8 >>> 31 | w9 << 1;
                int w10 = (int) m14;
                zz[10] = w9 >>> 31 | w10 << 1;
                int w11 = (int) m15;
                zz[11] = w11 << 1 | w10 >>> 31;
                int w12 = (int) t19;
                zz[12] = w11 >>> 31 | w12 << 1;
                // The last word takes the final carry before the one-bit shift, so its top bit
                // from the doubling is lost only if the true square needs more than 14 words,
                // which a 7-word input cannot.
                zz[13] = w12 >>> 31 | zz[13] + (int) (t19 >>> 32) << 1;
                return;
            }
            i = next;
        }
    }

    /**
     * Scores the best matching save on a 128 KiB card image as victories*1000 + distinct cards, so
     * 5 victories with 120 cards score 5120. The result is -1 for null, short images or no
     * matching slot. Slot n has its directory entry at n*128 and its data at n*8192, and slots 1
     * to 15 are scanned.
     */
    public static int findBestSaveScore(byte[] save) {
        int best = -1;
        if (save != null && save.length >= 131072) {
            for (int slot = 1; slot < 16; slot++) {
                int dirOff = slot * 128;
                // A slot counts only when its directory byte equals 81 and the 20 bytes at +10,
                // read as ISO-8859-1, contain the identifier string.
                if ((save[dirOff] & 0xFF) == 81
                        && StringsKt.contains(new String(save, dirOff + 10, 20, Charsets.ISO_8859_1), "SLUS-01411", false)) {
                    SaveStats saveStats = parseSaveData(slot * 8192, save, false);
                    best = Math.max(best, saveStats.victories * 1000 + saveStats.cardCount);
                }
            }
        }
        return best;
    }

    /**
     * Creates the coroutine from block with the receiver and completion, routes it through its
     * dispatcher, and resumes it with Unit. If starting throws, completion first receives the
     * failure as a Result and the throwable is then rethrown.
     */
    public static void startCoroutine(Function2 block, AbstractCoroutine receiver, AbstractCoroutine completion) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(((BaseContinuationImpl) block).create(receiver, completion)), Unit.INSTANCE);
            return;
        } catch (Throwable th) {
            completion.resumeWith(wrapFailure(th));
            throw th;
        }
    }

    /**
     * Unmasked top byte is fine here too, since << 24 discards its sign-extension bits.
     */
    public static int readIntBigEndian(byte[] bytes, int offset) {
        int b0 = bytes[offset] << 24;
        int b1 = (bytes[offset + 1] & 0xFF) << 16;
        int b2 = (bytes[offset + 2] & 0xFF) << 8;
        int b3 = bytes[offset + 3] & 0xFF;
        return b0 | b1 | b2 | b3;
    }

    /**
     * Runs block directly as (triplet, receiver), with any throwable turned into
     * CompletedExceptionally. The result goes to receiver.A unless block suspended, and the
     * suspension marker is returned whenever the outcome is still pending. A completed failure
     * rethrows its cause, and an M_2 with a non-null a returns that a in its place.
     */
    public static final Object runCoroutine(s_2 receiver, s_2 triplet, Function2 block) throws Throwable {
        Object result;
        try {
            TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
            result = block.invoke(triplet, receiver);
        } catch (Throwable th) {
            result = new CompletedExceptionally(th, false);
        }

        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (result == suspended || (result = receiver.A(result)) == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            return suspended;
        }
        if (result instanceof CompletedExceptionally) {
            throw ((CompletedExceptionally) result).cause;
        }
        M_2 box = result instanceof M_2 ? (M_2) result : null;
        if (box != null) {
            L_2 state = box.a;
            if (state != null) {
                return state;
            }
        }
        return result;
    }

    /**
     * Swaps each bit chosen by mask with the bit shift places above it. With x = 0b10, mask 1 and
     * shift 1, t = 1 and the result is 0b01. Bits whose pair already match give t = 0 and stay
     * put.
     */
    public static int bitPermuteStep(int x, int mask, int shift) {
        int t = mask & (x >>> shift ^ x);
        return x ^ (t ^ t << shift);
    }

    /**
     * c[0..6] = a[aOff..aOff+6] - b[bOff..bOff+6] as unsigned words; a borrow of 0 or -1 moves up
     * through the signed shift, and the final borrow is not returned.
     */
    public static void subtractLimbs(int[] a, int aOff, int[] b, int bOff, int[] c) {
        long borrow = 0;
        for (int i = 0; i < 7; i++) {
            long d = (long)(a[aOff + i] & 0xFFFFFFFFL) - (long)(b[bOff + i] & 0xFFFFFFFFL) + borrow;
            c[i] = (int)d;
            borrow = d >> 32;
        }
    }

    /**
     * Maps a profile name to a folder under getGameDataDir, with any character outside letters,
     * digits, '.', '_' and '-' replaced by '_', then ".." replaced by "__". "Mi perfil/1" becomes
     * "Mi_perfil_1" and "..." becomes "__.". An empty result or a lone "." becomes "_". Each call
     * also runs getGameDataDir's rename and delete.
     */
    public static File getProfileDir(String perfil, Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(perfil, "");
        File base = getGameDataDir(ctx);
        Pattern compile = Pattern.compile("[^A-Za-z0-9._-]");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Matcher matcher = compile.matcher(perfil);
        String singleDash = "_";
        String nameReplaced = matcher.replaceAll(singleDash);
        Intrinsics.checkNotNullExpressionValue(nameReplaced, "replaceAll(...)");

        String safe = StringsKt.replace(nameReplaced, "..", "__", false);
        // If empty use '_'
        if (safe.length() == 0) {
            safe = "_";
        }
        if (safe.equals(".")) {
            safe = "_";
        }

        return new File(base, safe);
    }

    /**
     * Subtracts subtract[0..13] from c[length..length+13] in place and returns the final borrow, 0
     * or -1.
     */
    public static int subtractFrom(int length, int[] subtract, int[] c) {
        long borrow = 0;
        for (int i = 0; i < 14; i++) {
            long d = (long)(c[length + i] & 0xFFFFFFFFL) - (long)(subtract[i] & 0xFFFFFFFFL) + borrow;
            c[length + i] = (int)d;
            borrow = d >> 32;
        }
        return (int)borrow;
    }

    /**
     * Throws NullPointerException with the given message when value is null; nothing else is
     * checked.
     */
    public static void requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Throws the exception held by a Result.Failure, checked ones included, and returns quietly
     * for any successful value.
     */
    public static final void throwOnFailure(Object result) {
        try {
            if (result instanceof Result.Failure) {
                throw ((Result.Failure) result).exception;
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Null in, null out; otherwise a shallow array clone, so later writes to either array do not
     * affect the other.
     */
    public static byte[] cloneBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return (byte[]) bytes.clone();
    }

    /**
     * Wraps the two strings in a Kotlin Pair in the given order.
     */
    public static final Pair pairOf(String first, String second) {
        return new Pair(first, second);
    }

    /**
     * Derives a six-character code from SHA-256 of the fixed prefix plus salt, giving the same
     * code for the same salt. The low 5 bits of digest bytes 0 to 5 each index the 32-character
     * alphabet, and the result is formatted as three characters, a dash, and three more.
     */
    public static String getString(String salt) throws NoSuchAlgorithmException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] in = "fmc-codigo|".concat(salt).getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(in, "getBytes(...)");
        byte[] di = sha.digest(in);
        IntRange range = RangesKt.until(0, 6);
        ArrayList chars = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        IntIterator iterator = range.iterator();
        while (iterator.hasNext()) {
            chars.add(Character.valueOf("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(di[iterator.nextInt()] & 0x1F)));
        }
        String code = CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
        String first = code.substring(0, 3);
        Intrinsics.checkNotNullExpressionValue(first, "substring(...)");
        String second = code.substring(3, 6);
        Intrinsics.checkNotNullExpressionValue(second, "substring(...)");
        return first + "-" + second;
    }

    /**
     * Reads two bytes low first as an unsigned 16-bit value in the range 0 to 65535.
     */
    public static int readUnsignedShortLE(byte[] bytes, int offset) {
        int lo = bytes[offset] & 0xFF;
        int hi = (bytes[offset + 1] & 0xFF) << 8;
        return lo | hi;
    }

    /**
     * The card image is memcard1.mcd inside the profile folder; like getProfileDir it creates
     * nothing.
     */
    public static File getMemcardFile(String perfil, Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(perfil, "");
        return new File(getProfileDir(perfil, ctx), "memcard1.mcd");
    }

    /**
     * Same little-endian unsigned 16-bit read as readUnsignedShortLE; the save parser uses this
     * one.
     */
    public static int readUnsignedShort(byte[] bytes, int offset) {
        int lo = bytes[offset] & 0xFF;
        int hi = (bytes[offset + 1] & 0xFF) << 8;
        return lo | hi;
    }

    /**
     * Looks for a content provider that handles the LOAD_EMOJI_FONT action, taking the first one
     * from a system app. It then reads that package's signing certificates, with the reader chosen
     * by API level, and builds a font request for "emojicompat-emoji-font". The result is null
     * when no such provider exists or its package cannot be found.
     */
    public static u_2 createEmojiConfig(Context context) {
        int i = 0;
        F0.c_2 signatureReader = Build.VERSION.SDK_INT >= 28 ? new I.c_2(1) : new F0.c_2(1);
        PackageManager packageManager = context.getPackageManager();
        requireNonNull(packageManager, "Package manager required to locate emoji font provider");
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        Iterator<ResolveInfo> it = packageManager.queryIntentContentProviders(intent, 0).iterator();
        ProviderInfo providerInfo;
        while (true) {
            if (!it.hasNext()) {
                providerInfo = null;
                break;
            }
            providerInfo = it.next().providerInfo;
            // Resolve results without a provider are skipped; when the iterator runs out without a
            // system provider, providerInfo ends as null.
            if (providerInfo == null) {
                continue;
            }
            ApplicationInfo applicationInfo = providerInfo.applicationInfo;
            // only a provider from a system app is accepted
            if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
                break;
            }
        }
        Y.s_2 emojiFontInfo = null;
        if (providerInfo != null) {
            try {
                String str = providerInfo.authority;
                String str2 = providerInfo.packageName;
                Signature[] signatureArr = signatureReader.b(packageManager, str2);
                ArrayList arrayList = new ArrayList();
                int length = signatureArr.length;
                while (i < length) {
                    arrayList.add(signatureArr[i].toByteArray());
                    i++;
                }
                // Every certificate goes into one inner list, so the request treats the
                // certificates as a single set.
                emojiFontInfo = new Y.s_2(str, str2, "emojicompat-emoji-font", Collections.singletonList(arrayList));
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
            }
        }
        if (emojiFontInfo != null) {
            return new u_2(new I.t_2(context, emojiFontInfo));
        }
        return null;
    }

    /**
     * Returns the four bytes as an unsigned value in a long, so a ZIP signature or size with bit
     * 31 set compares correctly against constants such as 0x06054b50L.
     */
    public static long readIntLE(byte[] bytes, int offset) {
        long lo = readUnsignedShortLE(bytes, offset);
        long hi = readUnsignedShortLE(bytes, offset + 2);
        return lo | (hi << 16);
    }

    /**
     * Wraps a throwable as a Result failure; throwOnFailure unwraps it again.
     */
    public static final Result.Failure wrapFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * Applies the batch matrix to d and e and divides them by 2^30 exactly, adding a multiple of
     * the modulus chosen so the low 30 bits cancel. Sign masks add u and v, or q and r, times the
     * modulus when d or e is negative, which keeps both within range. Every limb except the top
     * ends normalised to 30 bits.
     */
    public static void montgomeryStep(int length, int inv, int[] d, int[] e, int[] matrix, int[] modulus) {
        int u = matrix[0];
        int v = matrix[1];
        int q = matrix[2];
        int r = matrix[3];
        int last = length - 1;
        int signD = d[last] >> 31;
        int signE = e[last] >> 31;
        int md = (u & signD) + (v & signE);
        int me = (signD & q) + (signE & r);
        int mod0 = modulus[0];
        int dFirst = d[0];
        int eFirst = e[0];
        long lu = u;
        long ld0 = dFirst;
        long lv = v;
        long le0 = eFirst;
        long cd = lv * le0 + lu * ld0;
        long lq = q;
        long lr = r;
        long ce = le0 * lr + ld0 * lq;
        long lm0 = mod0;
        // md is adjusted so that cd + modulus[0]*mdAdj is divisible by 2^30, using inv, the
        // inverse of modulus[0] mod 2^32; meAdj does the same for e.
        long mdAdj = md - ((int) cd * inv + md & 0x3fffffff);
        long meAdj = me - ((int) ce * inv + me & 0x3fffffff);
        long carryD = lm0 * mdAdj + cd >> 30;
        long carryE = lm0 * meAdj + ce >> 30;
        // Each new limb i - 1 takes the matrix products of limb i, the modulus multiple and the
        // carry from below, so the whole number shifts down one limb, which is the division by
        // 2^30.
        for (int i = 1; i < length; i++) {
            int modI = modulus[i];
            int dI = d[i];
            int eI = e[i];
            long ldi = dI;
            long lei = eI;
            long lmi = modI;
            long nextD = lmi * mdAdj + lv * lei + lu * ldi + carryD;
            long nextE = lmi * meAdj + lei * lr + ldi * lq + carryE;
            int prev = i - 1;
            d[prev] = (int) nextD & 0x3fffffff;
            carryD = nextD >> 30;
            e[prev] = (int) nextE & 0x3fffffff;
            carryE = nextE >> 30;
        }
        d[last] = (int) carryD;
        e[last] = (int) carryE;
    }

    /**
     * Picks the best matching slot, the one with the most victories and, among equals, more
     * distinct cards; an earlier slot wins a full tie. The result is a JSON summary with eight
     * medals, or null for a short image or no matching slot. Keys already in set count as earned
     * even when the save does not show them.
     */
    public static JSONObject buildAchievements(byte[] save, boolean memcardStats, Set set) {
        try {
            Intrinsics.checkNotNullParameter(save, "");
            Intrinsics.checkNotNullParameter(set, "logradas");
            if (save.length < 131072) {
                return null;
            }

            SaveStats saveStats = null;
            for (int slot = 1; slot < 16; slot++) {
                SaveStats saveStats2;
                int dirOff2 = slot * 128;
                if ((save[dirOff2] & 255) != 81) {
                    continue;
                }
                if (!StringsKt.contains(new String(save, dirOff2 + 10, 20, Charsets.ISO_8859_1), "SLUS-01411", false)) {
                    continue;
                }
                int baseOffset = slot * 8192;
                SaveStats saveStats3 = parseSaveData(baseOffset, save, memcardStats);
                // Keeps the current best unless the new slot has strictly more victories, or equal
                // victories and strictly more cards.
                if (saveStats != null && saveStats3.victories <= saveStats.victories && (saveStats3.victories != saveStats.victories || saveStats3.cardCount <= saveStats.cardCount)) {
                    saveStats2 = saveStats;
                } else {
                    saveStats2 = saveStats3;
                }
                saveStats = saveStats2;
            }
            if (saveStats == null) {
                return null;
            }
            boolean terminada = saveStats.campaignDone || set.contains("campana");
            boolean faraon = saveStats.pharaohDone || set.contains("faraon");
            ArrayList list = saveStats.defeatedLevels;
            int vencidos = saveStats.victories;
            int totalCampana = 38;
            // Percentage of 38 levels, rounded and held at 99 until the campaign is done: 19
            // victories give 50, and 37 give 97.
            int campaniaPct = terminada ? 100 : Math.min(99, Math.round((vencidos * 100f) / totalCampana));
            List claves = CollectionsKt.listOf(new String[]{"primera", "mitad", "campana", "faraon", "cartas100", "cartas300", "estrellas", "coleccion"});
            // Each condition pairs by position with the key at the same index in claves; both
            // lists hold eight items, so reordering one without the other mislabels medals.
            Iterable achievements = CollectionsKt.listOf(new Triple[]{
                    new Triple("", "Primera victoria", vencidos >= 1),
                    new Triple("", "Mitad de la campa\u00f1a", vencidos >= 19 || terminada),
                    new Triple("", "Campa\u00f1a completa", terminada),
                    new Triple("", "Venciste al Fara\u00f3n", faraon),
                    new Triple("", "100 cartas distintas", saveStats.cardCount >= 100),
                    new Triple("", "300 cartas distintas", saveStats.cardCount >= 300),
                    new Triple("", "1.000 estrellas", saveStats.stars >= 1000L),
                    new Triple("", "Colecci\u00f3n completa", saveStats.cardCount >= 722)
            });
            JSONObject raiz = new JSONObject()
                    .put("vencidos", vencidos)
                    .put("terminada", terminada)
                    .put("faraon", faraon)
                    .put("cartas", saveStats.cardCount)
                    .put("estrellas", saveStats.stars)
                    .put("campana", campaniaPct)
                    .put("totalCartas", 722)
                    .put("derrotados", new JSONArray(list));
            final List lis = new ArrayList(CollectionsKt.collectionSizeOrDefault(achievements, 10));
            int i = 0;
            for (Object aobj : achievements) {
                int next = i + 1;
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                Triple achievement = (Triple) aobj;
                String icon = (String) achievement.getFirst();
                String title = (String) achievement.getSecond();
                boolean earned = (Boolean) achievement.getThird();
                // A medal is marked earned when the save meets its condition or when its key is
                // already in set.
                lis.add(new JSONObject().put("", claves.get(i)).put("icono", icon).put("nombre", title).put("logrado", earned || set.contains(claves.get(i))));
                i = next;
            }
            return raiz.put("medallas", new JSONArray(lis));
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    /**
     * Replaces f and g with (u*f + v*g) / 2^30 and (q*f + r*g) / 2^30 over the first length limbs.
     * The matrix holds the 2^30 scale from its batch, so the division is exact and no modulus is
     * needed. Limbs below the top are normalised to 30 bits, and the top keeps the sign.
     */
    public static void montgomeryReduce(int length, int[] f, int[] g, int[] matrix) {
        int u = matrix[0];
        int v = matrix[1];
        int q = matrix[2];
        int r = matrix[3];
        int fFirst = f[0];
        int gFirst = g[0];
        long lu = u;
        long lf0 = fFirst;
        long lv = v;
        long lg0 = gFirst;
        long lq = q;
        long lr = r;
        long carryF = lv * lg0 + lu * lf0 >> 30;
        long carryG = lg0 * lr + lf0 * lq >> 30;
        int i = 1;
        while (i < length) {
            long lfi = f[i];
            long lgi = g[i];
            long nextF = lv * lgi + lu * lfi + carryF;
            long nextG = lr * lgi + lq * lfi + carryG;
            int prev = i - 1;
            f[prev] = (int) nextF & 0x3fffffff;
            g[prev] = 0x3fffffff & (int) nextG;
            carryG = nextG >> 30;
            i++;
            carryF = nextF >> 30;
        }
        int last = length - 1;
        f[last] = (int) carryF;
        g[last] = (int) carryG;
    }

    /**
     * Reads one save block starting at offset. A level 1 to 38 counts as won when either of its
     * flags is set, or its 16-bit counter at 1820 + 4*level is above zero. Level 39 is added for
     * the boss flag, or for flag 1799. Distinct cards join nonzero bytes for cards 1 to 722 with
     * 40 stored card numbers in range, and the star total joins two 16-bit halves.
     */
    public static SaveStats parseSaveData(int offset, byte[] savedata, boolean usarLogradas) {
        ArrayList defeatedLevels = new ArrayList();

        int victories = 0;
        for (int levelIndex = 1; levelIndex < 39; levelIndex++) {
            if (isFlagSet(offset, savedata, 31 + levelIndex)
                    || isFlagSet(offset, savedata, 1760 + levelIndex)
                    || readUnsignedShort(savedata, offset + 1820 + (levelIndex * 4)) > 0) {
                victories++;
                defeatedLevels.add(levelIndex);
            }
        }

        boolean pharaohDefeated = isFlagSet(offset, savedata, 70);
        // With usarLogradas, a nonzero counter at +1976 also counts as the boss defeated;
        // findBestSaveScore passes false and ignores it.
        if (usarLogradas && readUnsignedShort(savedata, offset + 1976) > 0) {
            pharaohDefeated = true;
        }
        if (pharaohDefeated || isFlagSet(offset, savedata, 1799)) {
            defeatedLevels.add(39);
        }

        // Winning all 38 levels marks the campaign complete even when no completion flag is set.
        boolean campaignCompleted = isFlagSet(offset, savedata, 69) || isFlagSet(offset, savedata, 1798) ||
                isFlagSet(offset, savedata, 1799) || readUnsignedShort(savedata, offset + 1972) > 0 ||
                victories >= 38;

        {
            // A set removes double counting when a card is both present in the table and among the
            // 40 listed numbers.
            Set seen = new HashSet();
            for (int n = 1; n < 723; n++) {
                if (savedata[offset + 591 + n] != 0) {
                    seen.add(n);
                }
            }
            for (int m = 0; m < 40; m++) {
                int r = readUnsignedShort(savedata, offset + 512 + (m * 2));
                // Stored numbers of 0 or above 722 are ignored as empty or out of range.
                if (r >= 1 && r < 723) {
                    seen.add(r);
                }
            }
            int uniqueCards = seen.size();
            int cardScore = readUnsignedShort(savedata, offset + 2016);
            int cardScoreEx = readUnsignedShort(savedata, offset + 2018);
            long stars = cardScore | ((long) cardScoreEx << 16);
            return new SaveStats(victories, campaignCompleted, pharaohDefeated, uniqueCards, stars, defeatedLevels);
        }
    }

    /**
     * At API 27 and below, the callback is wrapped in G.s_2 together with the view. A callback
     * that is already wrapped is returned as is, so repeated calls do not nest wrappers. Null, and
     * any callback on newer releases, passes through unchanged.
     */
    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textView) {
        if (Build.VERSION.SDK_INT <= 27 && !(callback instanceof G.s_2) && callback != null) {
            return new G.s_2(callback, textView);
        }
        return callback;
    }

    /**
     * Flags are packed most significant bit first starting at offset + 1560. Bit 70, for example,
     * is byte 1560 + 8 = 1568 with mask 128 >> 6 = 2.
     */
    public static boolean isFlagSet(int offset, byte[] savedata, int bit) {
        return (savedata[offset + 1560 + (bit >> 3)] & (128 >> (bit & 7))) != 0;
    }

    /**
     * Packs 30-bit limbs back into 32-bit words, low first, for bitCount bits. Limbs must already
     * be normalised to 0 to 0x3FFFFFFF, because they are ORed in without masking.
     */
    public static void repackFrom30BitLimbs(int bitCount, int[] input, int[] output) {
        int inIndex = 0;
        int outIndex = 0;
        long buffer = 0;
        int filled = 0;

        while (bitCount > 0) {
            int targetFill = Math.min(32, bitCount);
            while (filled < targetFill) {
                buffer |= (long)input[inIndex++] << filled;
                filled += 30;
            }
            output[outIndex++] = (int)buffer;
            buffer >>>= 32;
            filled -= 32;
            bitCount -= 32;
        }
    }

    /**
     * Unpacks the archive into a hidden temporary folder under dir, then moves each top-level
     * folder that received a file into dir, replacing one of the same name. It returns the
     * top-level names in first-seen order. Files at archive root and rejected names are skipped.
     * The temporary folder is deleted in every case, even after an error.
     */
    public static List extractZip(McdFileReader reader, File dir, KeyVault targetVault, String modName) throws Exception {
        Intrinsics.checkNotNullParameter(modName, "nombre");
        dir.mkdirs();
        // The temporary name starts with a dot and includes the mod name, so a leftover from an
        // earlier failed run of the same mod is found and cleared first.
        File tmp = new File(dir, "." + modName + ".descomprimiendo");
        FilesKt.deleteRecursively(tmp);
        tmp.mkdirs();
        try {
            Set raiz = new LinkedHashSet();
            for (Object item : readZipEntries(reader)) {
                ZipEntryInfo entry = (ZipEntryInfo) item;
                String s = sanitizeZipPath(entry.name);
                if (s == null) {
                    continue;
                }
                File out = new File(tmp, s);
                // Directory entries only create folders and are not recorded, so a top-level
                // folder with no files is neither moved nor returned.
                if (entry.name.endsWith("/")) {
                    out.mkdirs();
                    continue;
                }
                if (!StringsKt.contains(s, '/', false)) continue;
                raiz.add(StringsKt.substringBefore(s, '/', s));
                File parentFile = out.getParentFile();
                if (parentFile != null) parentFile.mkdirs();
                // Only a mod.json directly inside a top-level folder bypasses the vault and is
                // written as plain bytes; deeper files with that name still go through it.
                boolean isMetadata = StringsKt.split(s, new char[]{'/'}, false, 0).size() == 2 && s.endsWith("/mod.json");
                if (targetVault != null && !isMetadata) {
                    targetVault.writeAtomically(out, new ReportFunction(reader, 2, entry));
                } else {
                    BufferedOutputStream salida = new BufferedOutputStream(new FileOutputStream(out), 262144);
                    try {
                        writeZipEntry(reader, entry, salida);
                    } catch (Throwable t) {
                        // closeFinally closes the stream and attaches a close failure as
                        // suppressed to t before t is rethrown.
                        CloseableKt.closeFinally(salida, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(salida, null);
                }
            }
            Iterator it = raiz.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                Object next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                String nombre = (String) next;
                // Each existing destination is deleted just before its replacement is renamed into
                // place; replacement happens folder by folder, in the order the names were first
                // seen.
                File destino = new File(dir, nombre);
                FilesKt.deleteRecursively(destino);
                File origen = new File(tmp, nombre);
                if (!origen.renameTo(destino)) {
                    throw new Exception("no pude dejar " + nombre);
                }
            }
            return CollectionsKt.toList(raiz);
        } finally {
            FilesKt.deleteRecursively(tmp);
        }
    }

    /**
     * Compares a[7..13] with b[0..6] as unsigned 7-word numbers, from the top word down. It writes
     * the non-negative difference to c and returns true when a's half was the larger or equal one.
     * Flipping bit 31 lets signed comparison order the words as unsigned: 0xFFFFFFFF becomes the
     * largest and 0 the smallest.
     */
    public static boolean conditionalSubtract(int[] a, int[] b, int[] c) {
        boolean geq = true;
        for (int i = 6; i >= 0; i--) {
            int ai = a[7 + i] ^ 0x80000000;
            int bi = b[i] ^ 0x80000000;
            if (ai < bi) { geq = false; break; }
            if (ai > bi) { break; }
        }
        if (geq) {
            subtractLimbs(a, 7, b, 0, c);
        } else {
            subtractLimbs(b, 0, a, 7, c);
        }
        return geq;
    }

    /**
     * Below API 28 it emulates the unhandled-key pre-dispatch with a manager stored in a view tag.
     * The last event is held weakly, so the same event is processed once. Key releases also clear
     * their captured-view entry. It returns true when a captured view was recorded for the key,
     * and always false from API 28.
     */
    public static boolean preDispatchUnhandledKey(View view, KeyEvent event) {
        WeakHashMap viewsWithListeners = P_2.a;
        int sdk = Build.VERSION.SDK_INT;
        boolean handled = false;
        if (sdk < 28) {
            ArrayList registeredViews = O_2.d;
            O_2 manager = (O_2) view.getTag(2131230876);
            Reference reference = null;
            if (manager == null) {
                manager = new O_2();
                manager.a = null;
                manager.b = null;
                manager.c = null;
                view.setTag(2131230876, manager);
            }
            Reference lastEvent = manager.c;
            // The weak reference means a repeated call for the same KeyEvent object is ignored,
            // while the manager never keeps an event alive.
            if (lastEvent == null || lastEvent.get() != event) {
                manager.c = new WeakReference<>(event);
                if (manager.b == null) {
                    manager.b = new SparseArray<>();
                }
                SparseArray capturedKeys = manager.b;
                // Action 1 is ACTION_UP; the release takes and removes the captured view, so the
                // capture ends with the key press.
                if (event.getAction() == 1) {
                    int indexOfKey = capturedKeys.indexOfKey(event.getKeyCode());
                    if (indexOfKey >= 0) {
                        reference = (WeakReference) capturedKeys.valueAt(indexOfKey);
                        capturedKeys.removeAt(indexOfKey);
                    }
                }
                if (reference == null) {
                    reference = (WeakReference) capturedKeys.get(event.getKeyCode());
                }
                if (reference != null) {
                    View target = (View) reference.get();
                    if (target != null && target.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) target.getTag(2131230877);
                        if (listeners != null) {
                            int lastIndex = listeners.size() - 1;
                            if (lastIndex >= 0) {
                                listeners.get(lastIndex).getClass();
                                throw new ClassCastException();
                            }
                        }
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    public abstract InputFilter[] G(InputFilter[] filters);

    public abstract void V(Throwable throwable);

    public abstract void W(w_2 value);

    @Override
    public void b() {}

    @Override
    public void c() {}

    public abstract void c0(boolean value);

    public abstract void d0(boolean value);

    /**
     * Generic erasure turns the cast into a no-op, so any throwable, checked ones included, is
     * rethrown without a throws clause. The RuntimeException return type lets callers write "throw
     * sneakyThrow(...)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
