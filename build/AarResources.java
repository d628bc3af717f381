/*
 * Prepares Android library archives for the build: each AAR's classes go straight onto the class
 * path, its res/ tree is copied out with a few XML rewrites, and aapt links the app's resources
 * together with the libraries' into one package. unpack gathers, per manifest package, the symbol
 * keys that each library's R.txt declares, plus every id that a library XML creates with @+id.
 * main writes those ids into one extra values file before linking. After aapt writes the linked
 * R.txt, writeR gives each library an R class whose values are the linked ids, so library code and
 * the packaged resources agree.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by Maven before compiling: unpacks the AARs that the dependency plugin copied
 * (classes.jar into target/classes, or target/test-classes for test-only AARs; res/ into
 * target/aar-res), links the app's and the libraries' resources with Debian's aapt into
 * target/alnetix.ap_, and writes each library's R class from its R.txt with the linked ids.
 * Usage: java build/AarResources.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class AarResources {

    /**
     * Captures the package attribute of a library manifest; only its first match is used.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Matches ids that a layout or other XML creates in place, such as @+id/title, and captures
     * the bare name.
     */
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");
    /**
     * Matches an attr that redeclares a platform attribute with a format, but only when format
     * comes first and a single space precedes name. Group 1 keeps the name="android: part, so
     * <attr format="reference" name="android:icon"/> becomes <attr name="android:icon"/>.
     */
    private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr format=\"[^\"]*\" (name=\"android:)");
    /** Packages whose R class is committed in src/main/java. */
    private static final Set<String> COMMITTED_R = Set.of("com.alnetix.app", "androidx.fragment");

    /**
     * Expects the target directory and the framework resource package that aapt links against. The
     * project root is taken to be the target directory's parent, where src/main lives. Any
     * failure, including a non-zero aapt exit, ends the run with an exception.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path base = target.getParent();
        Path resRoot = target.resolve("aar-res");
        Path rOut = target.resolve("generated-sources/library-r");
        // Both outputs are rebuilt from scratch, so resources or R classes of a library that was
        // dropped from the dependencies do not linger.
        deleteTree(resRoot);
        deleteTree(rOut);

        // TreeMap and TreeSet keep packages, ids and symbols sorted, so the generated files come
        // out the same for the same inputs.
        Map<String, Set<String>> symbolsByPackage = new TreeMap<>();
        Set<String> newIds = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        Set<String> mainAars = new TreeSet<>();
        // Each main AAR's res goes to its own directory named after the file, for example lib.aar
        // to aar-res/lib. That directory is only passed to aapt if the archive had res/ entries,
        // since otherwise unpack never creates it.
        for (Path aar : list(target.resolve("aars"))) {
            String name = aar.getFileName().toString();
            mainAars.add(name);
            Path res = resRoot.resolve(name.replace(".aar", ""));
            unpack(aar, target.resolve("classes"), res, symbolsByPackage, newIds);
            if (Files.isDirectory(res)) resDirs.add(res.toString());
        }
        // AARs that only the tests need get just their classes, into test-classes; one already
        // unpacked as a main dependency is skipped by file name. Passing null for res keeps unpack
        // away from the null collections, because every branch but classes.jar checks res first,
        // and pkg then stays null.
        for (Path aar : list(target.resolve("test-aars"))) {
            if (!mainAars.contains(aar.getFileName().toString())) {
                unpack(aar, target.resolve("test-classes"), null, null, null);
            }
        }

        // Library layouts refer to ids that no values file of theirs declares first.
        Path ids = resRoot.resolve("ids/values/ids.xml");
        // The file is written even when no library creates an id, leaving an empty resources
        // element.
        Files.createDirectories(ids.getParent());
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : newIds) idXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(ids, idXml.append("</resources>\n"));

        Path symbols = target.resolve("aapt-symbols");
        Path gen = target.resolve("aapt-gen");
        Files.createDirectories(symbols);
        Files.createDirectories(gen);
        // -m with -J writes R.java under gen in package directories, --output-text-symbols writes
        // the linked R.txt read below, and -F writes the packaged resources. The app's own res and
        // the ids directory come before the library directories.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString(),
                "-S", resRoot.resolve("ids").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.addAll(List.of("-I", args[1], "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("alnetix.ap_").toString()));
        // inheritIO lets aapt's messages show in the build log; waitFor blocks until it exits.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Indexes the linked R.txt by the same "class name" key that unpack builds, keeping the
        // whole line for writeR; a line such as int id title 0x7f0a0001 is stored under id title.
        // The limit of 4 keeps a styleable array's brace list whole in the last token.
        Map<String, String> linked = new TreeMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] t = line.split(" ", 4);
            if (t.length == 4) linked.put(t[1] + " " + t[2], line);
        }
        // Packages in COMMITTED_R already have an R class in the sources, so none is generated for
        // them.
        for (Map.Entry<String, Set<String>> e : symbolsByPackage.entrySet()) {
            if (!COMMITTED_R.contains(e.getKey())) writeR(rOut, e.getKey(), e.getValue(), linked);
        }
    }

    /**
     * Reads every entry of one AAR into memory and acts on its path. With res set, it also copies
     * resources, collects symbol keys from R.txt and takes the package from the manifest. R.txt
     * and the manifest may come in either zip order, because the package is only used after the
     * loop.
     */
    private static void unpack(Path aar, Path classes, Path res, Map<String, Set<String>> symbolsByPackage,
                               Set<String> newIds) throws IOException {
        String pkg = null;
        Set<String> symbols = new TreeSet<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : zip.stream().toList()) {
                String name = entry.getName();
                if (entry.isDirectory()) continue;
                byte[] bytes = zip.getInputStream(entry).readAllBytes();
                if (name.equals("classes.jar")) {
                    unzip(bytes, classes);
                } else if (res != null && name.startsWith("res/")) {
                    // Strips the res/ prefix, so res/layout/row.xml lands at layout/row.xml under
                    // res. Files that are not XML, such as images, are copied unchanged.
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    if (name.endsWith(".xml")) {
                        String xml = new String(bytes, StandardCharsets.UTF_8);
                        Matcher m = NEW_ID.matcher(xml);
                        while (m.find()) newIds.add(m.group(1));
                        // Values files get two rewrites: <id name=...> elements become the <item
                        // type="id"> form, closing tags included, and format is dropped from attrs
                        // that redeclare android: attributes.
                        if (name.startsWith("res/values")) {
                            xml = xml.replace("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
                            xml = ANDROID_ATTR_FORMAT.matcher(xml).replaceAll("<attr $1");
                        }
                        bytes = xml.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, bytes);
                } else if (res != null && name.equals("R.txt")) {
                    // Keeps the class and name of each four-token line, for example id title, and
                    // drops the type and value, which only the linked R.txt supplies.
                    for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                        String[] t = line.split(" ", 4);
                        if (t.length == 4) symbols.add(t[1] + " " + t[2]);
                    }
                } else if (res != null && name.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(bytes, StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        // A library without a manifest package or without symbols gets no R class. Two archives
        // with the same package merge their keys into one set, and so into one class.
        if (pkg != null && !symbols.isEmpty()) {
            symbolsByPackage.computeIfAbsent(pkg, k -> new TreeSet<>()).addAll(symbols);
        }
    }

    /**
     * Extracts each file of the in-memory classes.jar below dir, creating parent directories.
     * Files.write replaces an existing file, so when two archives contain the same class file, the
     * one unpacked later in sorted file order wins.
     */
    private static void unzip(byte[] jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, in.readAllBytes());
            }
        }
    }

    /**
     * Builds one R.java source for pkg. Each symbol key is looked up in the linked map and skipped
     * when the link has no such symbol, and fields are grouped into nested classes named after the
     * resource class. Because keys is sorted, the nested classes and their fields come out in
     * alphabetical order, and LinkedHashMap keeps that first-seen order.
     */
    private static void writeR(Path rOut, String pkg, Set<String> keys, Map<String, String> linked) throws IOException {
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        for (String key : keys) {
            String line = linked.get(key);
            if (line == null) continue;
            String[] t = line.split(" ", 4);
            // int[] lines carry a brace list, for example { 0x7f040001, 0x7f040002 }, which is
            // already a valid array initializer.
            String field = t[0].equals("int[]")
                    ? "public static final int[] " + t[2] + " = " + t[3] + ";"
                    : "public static final int " + t[2] + " = " + t[3] + ";";
            types.computeIfAbsent(t[1], k -> new StringBuilder()).append("        ").append(field).append('\n');
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            java.append("    public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("    }\n");
        }
        // The file goes under the package's directory, so com.example.lib lands at
        // com/example/lib/R.java.
        Path file = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n"));
    }

    /**
     * Returns the .aar files of dir in sorted path order, or an empty list when the directory does
     * not exist, so a missing test-aars directory is not an error.
     */
    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /**
     * Deletes children before parents: in reverse lexicographic order a path such as a/b sorts
     * before a, so each directory is already empty when it is deleted.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
