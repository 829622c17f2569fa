package app.castell.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.mods.util.ModFiles;

public abstract class SaveFormat {
    // Each region: data start, data length, checksum word count, offset of the first checksum word.
    public static final List checksumRegions = CollectionsKt.listOf(new int[][]{new int[]{0, 832, 15, 888}, new int[]{896, 108, 4, 1016}, new int[]{1024, 516, 8, 1572}});

    public static final Integer findBestSlot(byte[] mc, JSONObject json) {
        ArrayList findSlotOffsets = findSlotOffsets(mc);
        ArrayList arrayList = new ArrayList();
        for (Object next : findSlotOffsets) {
            if (isValidSlot(mc, ((Number) next).intValue())) {
                arrayList.add(next);
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        JSONObject economy;
        JSONObject banlist;
        String optString;
        if (json == null || (economy = json.optJSONObject("economia")) == null || (banlist = economy.optJSONObject("banlist")) == null) {
            optString = null;
        } else {
            optString = banlist.optString("partida");
        }
        if (optString == null) {
            optString = "";
        }
        // Prefer the slot whose save name matches the configured game.
        if (optString.length() > 0) {
            Object found = null;
            for (Object next2 : arrayList) {
                if (StringsKt.trimEnd(new String(mc, (((Number) next2).intValue() / 8192) * 128 + 10, 20, Charsets.ISO_8859_1), '\u0000').equals(optString)) {
                    found = next2;
                    break;
                }
            }
            Integer integer = (Integer) found;
            if (integer != null) {
                return Integer.valueOf(integer.intValue());
            }
        }
        Iterator it = arrayList.iterator();
        Object next2 = null;
        if (it.hasNext()) {
            next2 = it.next();
            if (it.hasNext()) {
                int findBestSaveScore;
                int intValue = ((Number) next2).intValue();
                byte[] bArr = new byte[131072];
                System.arraycopy(mc, 0, bArr, 0, 8192);
                System.arraycopy(mc, intValue, bArr, intValue, 8192);
                intValue = ModFiles.findBestSaveScore(bArr);
                do {
                    Object next3 = it.next();
                    int intValue2 = ((Number) next3).intValue();
                    byte[] bArr2 = new byte[131072];
                    System.arraycopy(mc, 0, bArr2, 0, 8192);
                    System.arraycopy(mc, intValue2, bArr2, intValue2, 8192);
                    findBestSaveScore = ModFiles.findBestSaveScore(bArr2);
                    if (intValue < findBestSaveScore) {
                        next2 = next3;
                        intValue = findBestSaveScore;
                    }
                } while (it.hasNext());
            }
        }
        return (Integer) next2;
    }

    public static final ArrayList findSlotOffsets(byte[] mc) {
        IntRange intRange = new IntRange(1, 15);
        ArrayList arrayList = new ArrayList();
        Iterator it = intRange.iterator();
        while (true) {
            IntIterator intIterator = (IntIterator) it;
            if (intIterator.hasNext()) {
                Object next = intIterator.next();
                int intValue = ((Number) next).intValue() * 128;
                if ((mc[intValue] & 255) == 81 && StringsKt.contains(new String(mc, intValue + 10, 20, Charsets.ISO_8859_1), "SLUS-01411", false)) {
                    arrayList.add(next);
                }
            } else {
                List<Number> list = arrayList;
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                for (Number intValue2 : list) {
                    arrayList2.add(Integer.valueOf(intValue2.intValue() * 8192));
                }
                return arrayList2;
            }
        }
    }

    public static final int crc16(int i, byte[] bArr, int i2) {
        int i3 = 0;
        for (int i4 = 0; i4 < i2; i4++) {
            i3 ^= (bArr[i + i4] & 255) << 8;
            for (int i5 = 0; i5 < 8; i5++) {
                i3 <<= 1;
                if ((i3 & 65536) != 0) {
                    i3 ^= 4129;
                }
                i3 &= 65535;
            }
        }
        return i3;
    }

    public static final long[] keystream(int i, int i2) {
        long j = i;
        long j2 = (j | (j << 16)) & 4294967295L;
        long[] jArr = new long[i2];
        long j3 = j2;
        for (int i3 = 0; i3 < i2; i3++) {
            long j4 = ((((j2 << 31) | (j3 >>> 1)) & 4294967295L) ^ (j3 << 12)) & 4294967295L;
            j2 = (j2 + j2 + (j3 & 1L)) & 4294967295L;
            j3 = ((j4 >>> 20) ^ j4) & 4294967295L;
            jArr[i3] = j3;
        }
        return jArr;
    }

    public static final boolean isValidSlot(byte[] mc, int i) {
        int i2 = i + 512;
        for (int[] iArr : (List<int[]>) checksumRegions) {
            int i3 = 0;
            long[] keystream = keystream(crc16(iArr[0] + i2, mc, iArr[1]), iArr[2]);
            int i4 = iArr[2];
            while (i3 < i4) {
                if (readUint32(mc, (iArr[3] + i2) - (i3 * 4)) != keystream[i3]) {
                    return false;
                }
                i3++;
            }
        }
        // The block at +2176 must mirror the block at +512.
        int i5 = 0;
        while (true) {
            if (i5 >= 1664) {
                return true;
            }
            if (mc[i2 + i5] != mc[(i + 2176) + i5]) {
                return false;
            }
            i5++;
        }
    }

    public static final long readUint32(byte[] bArr, int i) {
        return (((((long) bArr[i]) & 255) | ((((long) bArr[i + 1]) & 255) << 8)) | ((((long) bArr[i + 2]) & 255) << 16)) | ((((long) bArr[i + 3]) & 255) << 24);
    }

    public static final void writeUint32(long j, byte[] bArr, int i) {
        for (int i2 = 0; i2 < 4; i2++) {
            bArr[i + i2] = (byte) ((int) ((255 & (j >>> (i2 * 8))) & 255));
        }
    }

    public static final void fixChecksums(byte[] bArr, int i) {
        int i2 = i + 512;
        for (int[] iArr : (List<int[]>) checksumRegions) {
            int i3 = 0;
            long[] keystream = keystream(crc16(iArr[0] + i2, bArr, iArr[1]), iArr[2]);
            for (long writeUint32 : keystream) {
                writeUint32(writeUint32, bArr, (iArr[3] + i2) - (i3 * 4));
                i3++;
            }
        }
        System.arraycopy(bArr, i2, bArr, i + 2176, 1664);
    }

    public static final ApplyResult applyCardCollection(byte[] mc, int i, long j, ArrayList arrayList, JSONObject json) throws JSONException {
        byte[] bArr = mc;
        long j2 = j;
        ArrayList arrayList2 = arrayList;
        byte[] copyOf = Arrays.copyOf(bArr, mc.length);
        int i2 = i + 512;
        int i3 = i + 2016;
        long readUint32 = readUint32(copyOf, i3);
        long max = Math.max(0, j2);
        if (readUint32 < max) {
            return null;
        }
        max = readUint32 - Math.max(0, j2);
        long min = Math.min((long) 999999, json != null ? json.optLong("topeEstrellas", 999999) : 999999);
        boolean z = json != null && json.optBoolean("activa");
        int optInt = json != null ? json.optInt("conservar", 250) : 250;
        long optLong = json != null ? json.optLong("estrellasPorCopia", 0) : 0;
        JSONArray jSONArray = new JSONArray();
        Iterator it = ((Iterable) arrayList2).iterator();
        while (it.hasNext()) {
            int intValue = ((Number) it.next()).intValue();
            JSONObject put = new JSONObject().put("carta", intValue);
            if (1 <= intValue && intValue < 723) {
                int i5 = (i + 591) + intValue;
                // Shifts the recent-cards list by one entry and puts this card first.
                for (int i6 = 15; i6 > 0; i6--) {
                    int i7 = (i + 1980) + (i6 * 2);
                    int i8 = ((i + 1980) + ((i6 - 1) * 2)) + 0;
                    copyOf[i7] = copyOf[i8];
                    copyOf[i7 + 1] = copyOf[i8 + 1];
                }
                copyOf[((i + 1980) + 0) + 0] = (byte) (intValue & 255);
                copyOf[((i + 1980) + 0) + 1] = (byte) ((intValue >> 8) & 255);
                int i9 = copyOf[i5] & 255;
                if (z) {
                    int i10 = 0;
                    for (int i11 = 0; i11 < 40; i11++) {
                        int i12 = i2 + (i11 * 2);
                        if (((copyOf[i12] & 255) | ((copyOf[i12 + 1] & 255) << 8)) == intValue) {
                            i10++;
                        }
                    }
                    // Over the kept-copies limit: the card is converted into stars instead.
                    if ((i9 + i10) + 1 > optInt) {
                        long max2 = Math.max(0L, Math.min(optLong, min - max));
                        max += max2;
                        jSONArray.put(put.put("entro", false).put("estrellas", max2));
                        continue;
                    }
                }
                if (i9 < 250) {
                    copyOf[i5] = (byte) (i9 + 1);
                    jSONArray.put(put.put("entro", true).put("estrellas", 0));
                } else {
                    jSONArray.put(put.put("entro", false).put("estrellas", 0).put("lleno", true));
                }
            } else {
                jSONArray.put(put.put("entro", false).put("estrellas", 0).put("invalida", true));
            }
        }
        long j5 = max;
        writeUint32(j5, copyOf, i3);
        int i13 = i + 1540;
        writeUint32((readUint32(copyOf, i13) + 1L) & 4294967295L, copyOf, i13);
        fixChecksums(copyOf, i);
        return new ApplyResult(copyOf, readUint32, j5, jSONArray);
    }
}
