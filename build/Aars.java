/*
 * Turns AAR archives into plain class folders and generates R classes for them. main lists the
 * AARs of both folders in sorted order and calls unpack on each, which copies the bytecode of each
 * jar inside. For the main folder only, unpack also gathers each AAR's manifest package and R.txt
 * lines into a map keyed by package. writeRClasses then gives each resource one id across all
 * packages, writes one R.java per package under r-src and compiles those sources with the system
 * javac into the classes folder.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Makes AndroidX AARs usable from plain Maven (run as `java build/Aars.java ...`).
 *
 *   java Aars.java AAR_DIR TEST_AAR_DIR CLASSES_DIR
 *
 * - every AAR_DIR/*.aar: its classes.jar (and libs/*.jar) are unpacked into CLASSES_DIR;
 * - every TEST_AAR_DIR/*.aar: the same into TEST_AAR_DIR/classes (surefire adds that dir);
 * - AARs ship no R class, only R.txt with 0x0 placeholders. One R per AAR package (the package
 *   of its AndroidManifest.xml) is written and compiled into CLASSES_DIR, as AGP would: every
 *   (type, name) gets one id 0x7fTTNNNN shared by all packages, styleable arrays hold the ids
 *   of their attrs (framework attrs keep the value R.txt gives them). TT starts at 0x40 so the
 *   ids never meet the ones aapt gives the app's own res/.
 */
public class Aars {
    /**
     * Groups: 1 is "int" or "int[]", 2 the resource type, 3 the name, 4 the rest of the line (a
     * number or a "{ ... }" list).
     */
    static final Pattern LINE = Pattern.compile("(int(?:\\[\\])?) (\\w+) (\\w+) (.*)");
    /**
     * DOTALL lets the attributes of the manifest tag span several lines before package=.
     */
    static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]), testDir = Paths.get(args[1]), classes = Paths.get(args[2]);
        Files.createDirectories(classes);
        Map<String, List<String>> rTxtByPackage = new TreeMap<>();
        for (Path aar : aars(aarDir)) unpack(aar, classes, rTxtByPackage);
        // The test AARs get a throwaway map, so their R.txt lines never reach writeRClasses and
        // they get no R class.
        for (Path aar : aars(testDir)) unpack(aar, testDir.resolve("classes"), new TreeMap<>());
        writeRClasses(rTxtByPackage, aarDir.resolve("r-src"), classes);
    }

    static List<Path> aars(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.isDirectory(dir))
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) { ds.forEach(out::add); }
        // Sorting fixes the unpack order, so when two jars hold the same class path the last one
        // in name order wins.
        Collections.sort(out);
        return out;
    }

    /** Unpacks the AAR's jars into out; records its package and R.txt lines. */
    static void unpack(Path aar, Path out, Map<String, List<String>> rTxtByPackage) throws IOException {
        String pkg = null;
        List<String> rTxt = List.of();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, out); }
                } else if (n.equals("R.txt")) {
                    rTxt = new String(zip.getInputStream(e).readAllBytes(), "UTF-8").lines().toList();
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        // An AAR without a readable package or R.txt adds nothing. Several AARs with one package
        // append to one list, and writeRClasses drops the duplicate lines.
        if (pkg != null && !rTxt.isEmpty())
            rTxtByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rTxt);
    }

    static void unjar(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directory entries are skipped because createDirectories makes parents on demand.
            if (e.isDirectory() || n.equalsIgnoreCase("META-INF/MANIFEST.MF")) continue;
            Path target = out.resolve(n).normalize();
            // An entry whose normalized path leaves out, such as "../x.class", stops the whole
            // run.
            if (!target.startsWith(out)) throw new IOException("bad entry " + n);
            Files.createDirectories(target.getParent());
            // REPLACE_EXISTING lets a later jar overwrite a class an earlier one wrote.
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void writeRClasses(Map<String, List<String>> rTxtByPackage, Path src, Path classes) throws IOException {
        // One id per (type, name) over all packages.
        Map<String, Map<String, Integer>> ids = new LinkedHashMap<>();
        Map<String, Integer> typeIds = new HashMap<>();
        for (List<String> lines : rTxtByPackage.values())
            for (String line : lines) {
                Matcher m = LINE.matcher(line.trim());
                if (!m.matches() || !m.group(1).equals("int") || m.group(2).equals("styleable")) continue;
                // The lambdas read size() before inserting, so the first type seen gets 0x40 and
                // the next 0x41. Within a type, the first name gets 0x7f400000 and the second
                // 0x7f400001. Packages come in TreeMap order, so ids depend only on package names
                // and line order.
                int tt = typeIds.computeIfAbsent(m.group(2), t -> 0x40 + typeIds.size());
                Map<String, Integer> names = ids.computeIfAbsent(m.group(2), t -> new LinkedHashMap<>());
                names.computeIfAbsent(m.group(3), n -> 0x7f000000 | tt << 16 | names.size());
            }
        // Clearing r-src first leaves only this run's sources there.
        deleteTree(src);
        List<File> files = new ArrayList<>();
        for (Map.Entry<String, List<String>> p : rTxtByPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            // The key is kind, type and name. A merged package can list the same field twice, and
            // a repeated field would fail javac.
            Set<String> seen = new HashSet<>();
            List<String> lines = p.getValue();
            for (int i = 0; i < lines.size(); i++) {
                Matcher m = LINE.matcher(lines.get(i).trim());
                if (!m.matches() || !seen.add(m.group(1) + " " + m.group(2) + " " + m.group(3))) continue;
                String type = m.group(2), name = m.group(3);
                StringBuilder sb = types.computeIfAbsent(type, t -> new StringBuilder());
                if (m.group(1).equals("int[]")) {
                    // Array values from R.txt (framework attrs non-zero); the index lines that
                    // follow name the attr of each slot.
                    String body = m.group(4).replaceAll("[{}\\s]", "");
                    // "{ }" gives an empty array instead of one empty string that Integer.decode
                    // would reject.
                    String[] vals = body.isEmpty() ? new String[0] : body.split(",");
                    int[] out = new int[vals.length];
                    for (int k = 0; k < vals.length; k++) out[k] = Integer.decode(vals[k]);
                    // The index lines right after the array name its slots. The scan stops at the
                    // first line that is not "int styleable Name_...".
                    for (int j = i + 1; j < lines.size(); j++) {
                        Matcher s = LINE.matcher(lines.get(j).trim());
                        if (!s.matches() || !s.group(1).equals("int") || !s.group(2).equals("styleable")
                                || !s.group(3).startsWith(name + "_")) break;
                        int slot = Integer.decode(s.group(4).trim());
                        String attr = s.group(3).substring(name.length() + 1);
                        Integer id = ids.getOrDefault("attr", Map.of()).get(attr);
                        // A slot is filled only when R.txt gave it 0 and the attr has an id. For
                        // example, `int[] styleable Foo { 0, 0 }` with `int styleable Foo_bar 1`
                        // and attr bar at 0x7f400002 yields { 0x00000000, 0x7f400002 }.
                        if (slot < out.length && out[slot] == 0 && id != null) out[slot] = id;
                    }
                    sb.append("    public static final int[] ").append(name).append(" = {");
                    for (int k = 0; k < out.length; k++) sb.append(k == 0 ? " " : ", ").append(String.format("0x%08x", out[k]));
                    sb.append(" };\n");
                } else {
                    // Styleable ints are slot indexes and keep their R.txt value in decimal. Every
                    // other int line was registered in the first pass, so its lookup finds an id.
                    int value = type.equals("styleable") ? Integer.decode(m.group(4).trim()) : ids.get(type).get(name);
                    sb.append("    public static final int ").append(name).append(" = ")
                      .append(type.equals("styleable") ? Integer.toString(value) : String.format("0x%08x", value)).append(";\n");
                }
            }
            // types is a TreeMap, so the nested classes come out sorted by type name.
            StringBuilder java = new StringBuilder("// Written by build/Aars.java from the AAR's R.txt.\npackage ")
                .append(p.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                java.append("  public static final class ").append(t.getKey()).append(" {\n    private ")
                    .append(t.getKey()).append("() {}\n").append(t.getValue()).append("  }\n");
            java.append("}\n");
            Path file = src.resolve(p.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java);
            files.add(file.toFile());
        }
        // With no packages there is nothing to compile and no message is printed.
        if (files.isEmpty()) return;
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
            // The classes go straight into the classes folder, next to the unpacked AAR classes
            // that use them.
            boolean ok = javac.getTask(null, fm, null,
                List.of("--release", "17", "-nowarn", "-d", classes.toString()), null,
                fm.getJavaFileObjectsFromFiles(files)).call();
            if (!ok) throw new IllegalStateException("javac failed on the AARs' R classes");
        }
        System.out.println("Aars: R classes for " + rTxtByPackage.keySet());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order lists children before their parents, so each directory is empty when
            // it is deleted.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
