package app.castell.bridge;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import app.mods.util.ModFiles;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MemoryCardManager {
    public static int sequence;
    public static final MemoryCardManager INSTANCE = new MemoryCardManager();
    public static final Regex testSuffixPattern = new Regex("\\s*\\(\\s*PRUEBA[^)]*\\)|\\s*\\bPRUEBA(\\s+HD)?\\b");
    public static final Regex titlePrefixPattern = new Regex("^\\s*Yu-?Gi-?Oh!?\\s*");
    public static String lastStamp = "";

    public static byte[] loadBackupCard(File file) {
        boolean backups = hasBackups(file);
        File[] files = backupDirOf(file).listFiles(new DumpFileFilter(3));
        byte[] result = null;
        if (files != null) {
            Iterator iterator = ArraysKt.sortedWith(files, new SortComparator(6)).iterator();
            byte[] candidate;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }
                File entry = (File) iterator.next();
                byte[] data = null;
                try {
                    Intrinsics.checkNotNull(entry);
                    data = FilesKt.readBytes(entry);
                } catch (Exception ignored) {}
                // When sealed, only encrypted dumps (131160 bytes, "FMCS" header) are accepted
                if (data != null && (!backups || data.length == Crypto.SEALED_LENGTH && data[0] == 70 && data[1] == 77 && data[2] == 67 && data[3] == 83)) {
                    candidate = Crypto.instance.parseFile(data).data;
                } else {
                    candidate = null;
                }
            } while (candidate == null);
            result = candidate;
        }
        return result;
    }

    public static boolean isCardImage(byte[] data) {
        return data != null && data.length == 131072 && data[0] == 77 && data[1] == 67;
    }

    // Header frame "MC", 15 free directory frames and 20 unused broken-sector entries
    public static byte[] createBlankCard() {
        byte[] card = new byte[131072];
        card[0] = 77;
        int frame = 1;
        card[1] = 67;
        computeFrameChecksum(card, 0);
        int end;
        while (true) {
            end = 16;
            if (frame >= 16) {
                break;
            }
            int base = frame * 128;
            card[base] = -96;
            card[base + 8] = -1;
            card[base + 9] = -1;
            computeFrameChecksum(card, frame);
            frame++;
        }
        for (; end < 36; end++) {
            for (int k = 0; k < 4; k++) {
                card[end * 128 + k] = -1;
            }
            int base = end * 128;
            card[base + 8] = -1;
            card[base + 9] = -1;
            computeFrameChecksum(card, end);
        }
        System.arraycopy(card, 0, card, 8064, 128);
        return card;
    }

    // Last byte of a 128-byte frame is the XOR of the other 127
    public static final void computeFrameChecksum(byte[] card, int frame) {
        int checksum = 0;
        for (int k = 0; k < 127; k++) {
            checksum ^= card[frame * 128 + k] & 0xff;
        }
        card[frame * 128 + 127] = (byte) checksum;
    }

    public static boolean hasBackups(File file) {
        Intrinsics.checkNotNullParameter(file, "f");
        boolean found = true;
        try {
            File backupFile = Crypto.backupFile;
            if (backupFile != null) {
                if (!backupFile.exists()) backupFile = null;
                if (backupFile != null && FilesKt.readText(backupFile, Charsets.UTF_8).contains(file.getAbsolutePath())) {
                    return found;
                }
            }
        } catch (Exception ignored) {}
        File[] files = backupDirOf(file).listFiles(new DumpFileFilter(1));
        if (files == null || ((files.length == 0 ? 1 : 0) ^ 1) != 1) found = false;
        return found;
    }

    public static File buildCardFile(AppStorage datos, String id, String nombre) {
        Intrinsics.checkNotNullParameter(datos, "datos");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(nombre, "nombre");
        Pattern pattern = Pattern.compile("[<>:\"/\\\\|?*\\u0000-\\u001f]+");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String sanitized = pattern.matcher(nombre).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(sanitized, "replaceAll(...)");
        String trimmed = StringsKt.trim(sanitized).toString();
        String name = trimmed.length() != 0 ? trimmed : id;
        return new File((File) datos.memoryCardsDir, name.concat(".mcd"));
    }

    public static boolean hasConflictingSaves(byte[] card, byte[] other) {
        HashMap saves = readSaveEntries(card);
        HashMap otherSaves = readSaveEntries(other);
        boolean conflict = false;
        for (Map.Entry entry : (Set<Map.Entry>) saves.entrySet()) {
            String key = (String) entry.getKey();
            Pair value = (Pair) entry.getValue();
            Pair otherValue = (Pair) otherSaves.get(key);
            if (otherValue == null) continue;
            long longValue = ((Number) value.getFirst()).longValue();
            Number otherCount = (Number) otherValue.getFirst();
            if (longValue > otherCount.longValue()) return false;
            if (((Number) value.getFirst()).longValue() == otherCount.longValue()) {
                IntRange range = RangesKt.until(0, 1664);
                IntIterator iterator = range.iterator();
                while (iterator.hasNext()) {
                    int offset = iterator.nextInt();
                    if (card[((Number) value.getSecond()).intValue() + offset] != other[((Number) otherValue.getSecond()).intValue() + offset]) {
                        conflict = true;
                        break;
                    }
                }
            }
        }
        return conflict;
    }

    // Maps each save's hex key to its little-endian counter and data offset
    public static final HashMap readSaveEntries(byte[] data) {
        HashMap saves = new HashMap<>();
        for (int i = 1; i < 16; i++) {
            int base = i * 128;
            if ((data[base] & 0xff) == 81 && StringsKt.contains(new String(data, base + 10, 20, Charsets.ISO_8859_1), "SLUS-01411", false)) {
                int saveBase = i * 8192;
                int codeOffset = saveBase + 512;
                String key = CollectionsKt.joinToString(RangesKt.until(0, 8), "", "", "", -1, "...", new HexByteFormatter(codeOffset, data, 1));
                for (int k = 0; k < key.length(); k++) {
                    if (key.charAt(k) != '0') {
                        IntRange range = RangesKt.until(0, 4);
                        Number count = 0L;
                        IntIterator iterator = range.iterator();
                        while (iterator.hasNext()) {
                            int shift = iterator.nextInt();
                            long longValue = count.longValue();
                            count = (data[saveBase + 1540 + shift] & 0xffL) << shift * 8 | longValue;
                        }
                        Integer codeOffsetBoxed = codeOffset;
                        saves.put(key, new Pair(count, codeOffsetBoxed));
                        break;
                    }
                }
            }
        }
        return saves;
    }

    public static final String normalizeTitle(String title) {
        String stripped = testSuffixPattern.replace(title, "");
        String normalized = StringsKt.trim(titlePrefixPattern.replace(stripped, "")).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(normalized, "toLowerCase(...)");
        return normalized;
    }

    public static boolean isCoveredBy(byte[] card, byte[] nube) {
        Intrinsics.checkNotNullParameter(nube, "nube");
        HashMap saves = readSaveMap(card);
        HashMap cloudSaves = readSaveMap(nube);
        boolean empty = cloudSaves.isEmpty();
        boolean covered = true;
        if (!empty) {
            for (Map.Entry entry : (Set<Map.Entry>) cloudSaves.entrySet()) {
                String key = (String) entry.getKey();
                long longValue = ((Number) entry.getValue()).longValue();
                Long saved = (Long) saves.get(key);
                if ((saved != null ? saved.longValue() : -1L) >= longValue) continue;
                return false;
            }
        }
        return covered;
    }

    public static File backupDirOf(File file) {
        return new File(new File(file.getParentFile(), "respaldos"), FilesKt.getNameWithoutExtension(file));
    }

    public static boolean isRecoverable(File file) {
        boolean ok = false;
        try {
            byte[] data = FilesKt.readBytes(file);
            Crypto keys = Crypto.instance;
            if (!Crypto.isEncryptedFile(data) && isCardImage(data) && keys.hasKey() && Crypto.hasBlockMarkers(data) && hasBackups(file)) {
                ok = true;
            }
        } catch (Exception ignored) {}
        return ok;
    }

    public static void writeCardFile(File file, byte[] data) {
        File temp = new File(file.getParentFile(), file.getName() + ".nuevo");
        if (isCardImage(data)) {
            data = Crypto.instance.encrypt(data);
        }
        FilesKt.writeBytes(temp, data);
        if (!temp.renameTo(file)) {
            file.delete();
            temp.renameTo(file);
        }
        Crypto keys = Crypto.instance;
        if (Crypto.isEncryptedFile(data)) {
            synchronized (keys) {
                File backupFile = Crypto.backupFile;
                if (backupFile != null) {
                    String absolutePath = file.getAbsolutePath();
                    try {
                        if (!backupFile.exists() || !FilesKt.readText(backupFile, Charsets.UTF_8).contains(absolutePath)) {
                            FilesKt.appendText(backupFile, absolutePath + "\n", Charsets.UTF_8);
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    public static void saveCard(File file, byte[] data) {
        Intrinsics.checkNotNullParameter(file, "f");
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        File temp = new File(file.getParentFile(), file.getName() + ".nuevo");
        boolean isImage = isCardImage(data);
        Crypto keys = Crypto.instance;
        FilesKt.writeBytes(temp, isImage ? keys.encrypt(data) : data);
        if (!temp.renameTo(file)) {
            file.delete();
            temp.renameTo(file);
        }
        File sealedFile = new File(file.getPath() + ".sellada");
        if (keys.hasKey()) FilesKt.writeText(sealedFile, "", Charsets.UTF_8);
        else sealedFile.delete();
    }

    public static HashMap readSaveMap(byte[] data) {
        HashMap saves = new HashMap<>();
        for (int i = 1; i < 16; i++) {
            int base = i * 128;
            if ((data[base] & 0xff) == 81 && StringsKt.contains(new String(data, base + 10, 20, Charsets.ISO_8859_1), "SLUS-01411", false)) {
                int saveBase = i * 8192;
                String key = CollectionsKt.joinToString(RangesKt.until(0, 8), "", "", "", -1, "...", new HexByteFormatter(saveBase + 512, data, 0));
                for (int k = 0; k < key.length(); k++) {
                    if (key.charAt(k) != '0') {
                        IntRange range = RangesKt.until(0, 4);
                        Number count = 0L;
                        IntIterator iterator = range.iterator();
                        while (iterator.hasNext()) {
                            int shift = iterator.nextInt();
                            long longValue = count.longValue();
                            count = (data[saveBase + 1540 + shift] & 0xffL) << shift * 8 | longValue;
                        }
                        saves.put(key, count);
                        break;
                    }
                }
            }
        }
        return saves;
    }

    public static byte[] readValidCard(File file) {
        Intrinsics.checkNotNullParameter(file, "f");
        Crypto keys = Crypto.instance;
        byte[] data;
        try {
            data = FilesKt.readBytes(file);
        } catch (Exception ignored) {
            return null;
        }
        CardParseResult parsed = keys.parseFile(data);
        byte[] plain = parsed.data;
        if (plain == null) return null;
        if (!parsed.encrypted && keys.hasKey() && Crypto.hasBlockMarkers(plain) && hasBackups(file)) return null;
        return plain;
    }

    public static boolean isNewer(byte[] nuevo, byte[] card) {
        Intrinsics.checkNotNullParameter(nuevo, "nuevo");
        HashMap saves = readSaveMap(card);
        HashMap newSaves = readSaveMap(nuevo);
        boolean empty = newSaves.isEmpty();
        boolean newer = false;
        if (!empty) {
            Iterator iterator = newSaves.entrySet().iterator();
            long longValue;
            Number saved;
            do {
                if (!iterator.hasNext()) return newer;
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                longValue = ((Number) entry.getValue()).longValue();
                saved = (Long) saves.get(key);
            } while (saved == null || longValue >= saved.longValue());
            newer = true;
        }
        return newer;
    }

    public static int countSaves(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "d");
        int count = 0;
        for (int slot = 1; slot < 16; slot++) {
            int base = slot * 128;
            if ((data[base] & 0xff) == 81 && StringsKt.contains(new String(data, base + 10, 20, Charsets.ISO_8859_1), "SLUS-01411", false)) count++;
        }
        return count;
    }

    public static boolean isEmptyCard(File file) {
        Intrinsics.checkNotNullParameter(file, "f");
        boolean empty = false;
        try {
            if (file.exists() && file.length() == Crypto.SEALED_LENGTH) {
                CardParseResult parsed = Crypto.instance.parseFile(FilesKt.readBytes(file));
                if (parsed.encrypted && parsed.data == null) empty = true;
            }
        } catch (Exception ignored) {}
        return empty;
    }

    public final void quarantineRejected(File file) {
        try {
            File backupDir = backupDirOf(file);
            backupDir.mkdirs();
            FilesKt.copyTo(file, new File(backupDir, nextBackupStamp() + "-en-claro-rechazada.mcd.rechazada"), false, 8192);
        } catch (Exception ignored) {}
    }

    public final synchronized File resolveCard(AppStorage datos, String id, String nombre, File file) {
        Intrinsics.checkNotNullParameter(datos, "datos");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(nombre, "nombre");
        File card = buildCardFile(datos, id, nombre);
        if (!card.exists()) {
            byte[] blank;
            if (file != null) {
                if (!file.exists() || file.equals(card)) file = null;
                if (file != null) {
                    blank = readValidCard(file);
                    if (blank == null) blank = createBlankCard();
                } else {
                    blank = createBlankCard();
                }
            } else {
                blank = createBlankCard();
            }
            writeCardFile(card, blank);
            return card;
        }
        if (readValidCard(card) != null) return card;
        if (isEmptyCard(card)) return card;
        if (isRecoverable(card)) {
            quarantineRejected(card);
            byte[] data = loadBackupCard(card);
            if (data != null) writeCardFile(card, data);
            return card;
        }
        backupExisting(card, "danada");
        byte[] data = loadBackupCard(card);
        writeCardFile(card, data == null ? createBlankCard() : data);
        return card;
    }

    public final synchronized String releaseTransfer(File copia, File file) {
        Intrinsics.checkNotNullParameter(copia, "copia");
        if (!copia.exists()) return null;
        File ownerFile = new File(copia.getPath() + ".tarjeta");
        String ownerText = "";
        try {
            ownerText = StringsKt.trim(FilesKt.readText(ownerFile, Charsets.UTF_8)).toString();
        } catch (Exception ignored) {}
        if (ownerText.length() > 0) {
            file = new File(ownerText);
        } else if (file == null) {
            return "sin-dueno";
        }
        String result = syncCards(copia, file);
        if (!result.equals("invalida")) {
            copia.delete();
            ownerFile.delete();
            new File(copia.getPath() + ".sellada").delete();
        }
        return result;
    }

    public final synchronized String storeCard(File file, byte[] nuevo) {
        Intrinsics.checkNotNullParameter(file, "f");
        Intrinsics.checkNotNullParameter(nuevo, "nuevo");
        if (!isCardImage(nuevo)) return "invalida";
        if (isEmptyCard(file)) {
            backupCard(file, nuevo, "sin-llave");
            return "conservada";
        }
        if (isRecoverable(file)) {
            quarantineRejected(file);
            file.delete();
        }
        byte[] currentRaw, current;
        try {
            currentRaw = file.exists() ? FilesKt.readBytes(file) : null;
        } catch (Exception ignored) {
            currentRaw = null;
        }
        current = file.exists() ? readValidCard(file) : null;
        if (current != null && Arrays.equals(current, nuevo)) {
            Crypto keys = Crypto.instance;
            if (Crypto.isEncryptedFile(currentRaw) || !keys.hasKey()) return "igual";
        }
        if (current != null && countSaves(nuevo) < countSaves(current)) {
            backupCard(file, nuevo, "sospechosa");
            return "conservada";
        }
        if (current != null && isNewer(nuevo, current)) {
            backupCard(file, nuevo, "vieja");
            return "conservada";
        }
        if (current != null) {
            Crypto keys = Crypto.instance;
            if (!Crypto.isEncryptedFile(currentRaw) && keys.hasKey()) {
                backupCard(file, current, "antes-de-sellar");
                writeCardFile(file, nuevo);
                backupCard(file, nuevo, "guardada");
                return "guardada";
            }
        }
        if (current != null) {
            File[] files = backupDirOf(file).listFiles();
            if (files == null || ((files.length == 0 ? 1 : 0) ^ 1) != 1) {
                backupCard(file, current, "antes");
            }
        }
        writeCardFile(file, nuevo);
        backupCard(file, nuevo, "guardada");
        return "guardada";
    }

    public final synchronized boolean replaceCard(File file, byte[] d, String label) {
        Intrinsics.checkNotNullParameter(d, "d");
        if (!isCardImage(d)) return false;
        byte[] previous;
        previous = file.exists() ? readValidCard(file) : null;
        if (previous != null) backupCard(file, previous, label);
        else backupExisting(file, label);
        writeCardFile(file, d);
        backupCard(file, d, "guardada");
        return true;
    }

    public final synchronized void backupCard(File file, byte[] d, String label) {
        Intrinsics.checkNotNullParameter(file, "f");
        Intrinsics.checkNotNullParameter(d, "d");
        writeBackup(file, isCardImage(d) ? Crypto.instance.encrypt(d) : d, label);
    }

    // Keeps at most 20 regular backups and 10 "antes-de-traer" backups
    public final synchronized void writeBackup(File file, byte[] data, String label) {
        try {
            File backupDir = backupDirOf(file);
            backupDir.mkdirs();
            FilesKt.writeBytes(new File(backupDir, nextBackupStamp() + "-" + label + ".mcd"), data);
            File[] files = backupDir.listFiles(new DumpFileFilter(2));
            if (files == null) return;
            Iterable sorted = ArraysKt.sortedWith(files, new SortComparator(5));
            ArrayList transfers = new ArrayList<>();
            ArrayList rest = new ArrayList<>();
            for (Object entry : sorted) {
                String name = ((File) entry).getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                if (name.endsWith("-antes-de-traer.mcd")) {
                    transfers.add(entry);
                    continue;
                }
                rest.add(entry);
            }
            Iterator restIterator = CollectionsKt.take(rest, Math.max(0, rest.size() - 20)).iterator();
            while (restIterator.hasNext()) ((File) restIterator.next()).delete();
            Iterator transferIterator = CollectionsKt.take(transfers, Math.max(0, transfers.size() - 10)).iterator();
            while (transferIterator.hasNext()) ((File) transferIterator.next()).delete();
        } catch (Exception ignored) {}
    }

    public final synchronized void backupExisting(File file, String label) {
        try {
            if (file.exists()) {
                writeBackup(file, FilesKt.readBytes(file), label);
            }
        } catch (Exception ignored) {}
    }

    public final synchronized void sealCard(File file) {
        Crypto keys = Crypto.instance;
        if (keys.hasKey() && file.exists()) {
            byte[] data;
            try {
                data = FilesKt.readBytes(file);
            } catch (Exception ignored) {
                return;
            }
            if (Crypto.isEncryptedFile(data)) return;
            byte[] plain = keys.parseFile(data).data;
            if (plain == null) return;
            if (Crypto.hasBlockMarkers(plain) && hasBackups(file)) return;
            backupCard(file, plain, "antes-de-sellar");
            writeCardFile(file, plain);
            return;
        }
    }

    public final synchronized String nextBackupStamp() {
        String stamp = new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS", Locale.US).format(new Date());
        if (Intrinsics.areEqual(stamp, lastStamp)) {
            return stamp + "-" + (++sequence);
        }
        lastStamp = stamp;
        sequence = 0;
        Intrinsics.checkNotNull(stamp);
        return stamp;
    }

    public final synchronized String syncCards(File trabajo, File tarjeta) {
        Intrinsics.checkNotNullParameter(trabajo, "trabajo");
        Intrinsics.checkNotNullParameter(tarjeta, "tarjeta");
        byte[] workCard = readValidCard(trabajo);
        if (workCard == null) return "invalida";
        boolean exists = new File(trabajo.getPath() + ".sellada").exists();
        byte[] cardCopy = null;
        if (exists && Crypto.hasBlockMarkers(workCard)) {
            byte[] rawWork = null;
            try {
                rawWork = FilesKt.readBytes(trabajo);
            } catch (Exception ignored) {}
            if (!Crypto.isEncryptedFile(rawWork)) {
                return "invalida";
            }
        }
        if (tarjeta.exists()) {
            cardCopy = readValidCard(tarjeta);
        }
        if (cardCopy != null && hasConflictingSaves(workCard, cardCopy)) {
            backupCard(tarjeta, workCard, "vieja");
            return "conservada";
        }
        return storeCard(tarjeta, workCard);
    }

    public final synchronized boolean restoreBestCopy(File file, ArrayList copies) {
        boolean exists = file.exists();
        byte[] best = null;
        byte[] current;
        if (exists) {
            current = readValidCard(file);
        } else {
            current = null;
        }
        int bestScore = ModFiles.findBestSaveScore(current);
        for (File other : (List<File>) CollectionsKt.distinct(copies)) {
            if (Intrinsics.areEqual(other, file) || !other.exists()) continue;
            byte[] candidate = readValidCard(other);
            if (candidate == null) continue;
            int score = ModFiles.findBestSaveScore(candidate);
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        if (best == null) return false;
        if (current != null) backupCard(file, current, "antes-deluxe");
        writeCardFile(file, best);
        backupCard(file, best, "guardada");
        return true;
    }
}
