/*
 * Build step that stands in for the Android Gradle plugin: run by Maven (exec-maven-plugin) with the JDK's
 * source launcher before compilation.
 *  1. unpacks the AARs that Maven resolved, puts their classes into target/classes (main) or
 *     target/test-classes (test-only AARs), and rewrites their res for Debian's aapt 1;
 *  2. runs one aapt call over the app's res and every AAR's res: R.java for the app packages, R.txt, resources.ap_;
 *  3. writes a non-final R class for every AAR package, with the merged ids;
 *  4. writes Robolectric's com/android/tools/test_config.properties.
 * Arguments: key=value (basedir, builddir, mainAars, allAars, aapt, frameworkRes, extraAppPackages, rPackage).
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    /**
     * Filled only by main from the command-line arguments. A key given twice keeps its last value.
     */
    static Map<String, String> arg = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Each argument must contain '=': only the first '=' splits, so "x=a=b" maps x to
            // "a=b".
            int i = a.indexOf('=');
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        Path base = Paths.get(arg.get("basedir")), build = Paths.get(arg.get("builddir"));
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets"), work = build.resolve("android");
        // Both arguments name files whose contents are path-separator-joined AAR paths, not the
        // lists themselves.
        List<Path> mainAars = readList(arg.get("mainAars")), allAars = readList(arg.get("allAars"));
        List<Path> testAars = new ArrayList<>(allAars);
        // Test AARs are those resolved for the whole build but not for main; removeAll drops every
        // path equal to a main one.
        testAars.removeAll(mainAars);

        Path stampFile = work.resolve("prep.stamp");
        String stamp = stamp(mainAars, allAars, manifest, res, assets, base.resolve("build-tools/AndroidPrep.java"), args);
        // The step is skipped only when the stamp text matches exactly and resources.ap_ still
        // exists. Any change to the arguments, the AAR lists, or the modification time or size of
        // a file under the manifest, res, assets or this script forces a full run.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(work.resolve("resources.ap_"))) {
            System.out.println("[android-prep] up to date");
            return;
        }
        // Clearing the old unpack and generated R directories keeps stale AARs or R classes from
        // an earlier run from reaching aapt or javac.
        deleteTree(work.resolve("aar"));
        Path gen = build.resolve("generated-sources/android-r");
        deleteTree(gen);
        Files.createDirectories(gen);

        List<Path> unpacked = new ArrayList<>();
        // A single counter runs across both loops, so unpack directories stay unique and keep
        // resolution order. Test AARs are not added to unpacked, so their res, assets and R.txt
        // never reach aapt or the library R step; only their classes are used.
        int n = 0;
        for (Path aar : mainAars) unpacked.add(unpack(aar, work, ++n, build.resolve("classes")));
        for (Path aar : testAars) unpack(aar, work, ++n, build.resolve("test-classes"));

        // -m makes aapt write R.java under package directories in gen. --auto-add-overlay lets
        // later -S directories add resources that the first one lacks. --output-text-symbols
        // writes R.txt into work, which is read back below.
        List<String> cmd = new ArrayList<>(List.of(arg.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", arg.get("frameworkRes"),
                "-J", gen.toString(), "-F", work.resolve("resources.ap_").toString(),
                "--output-text-symbols", work.toString()));
        if (arg.containsKey("rPackage")) cmd.addAll(List.of("--custom-package", arg.get("rPackage")));
        if (arg.containsKey("extraAppPackages")) cmd.addAll(List.of("--extra-packages", arg.get("extraAppPackages")));
        cmd.addAll(List.of("-S", res.toString()));
        // The app's res comes first, followed by each AAR res directory in unpack order; AARs
        // without res are left out.
        for (Path u : unpacked) if (Files.isDirectory(u.resolve("res"))) cmd.addAll(List.of("-S", u.resolve("res").toString()));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        for (Path u : unpacked) if (Files.isDirectory(u.resolve("assets"))) cmd.addAll(List.of("-A", u.resolve("assets").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the Maven log. On a non-zero exit the stamp is not
        // written, so the next run starts over.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> merged = readSymbols(work.resolve("R.txt"));
        Set<String> appPackages = new LinkedHashSet<>();
        // The first entry, either rPackage or the manifest's package, is the one written as
        // android_custom_package below. extraAppPackages is split on ':'.
        appPackages.add(arg.getOrDefault("rPackage", packageOf(manifest)));
        if (arg.containsKey("extraAppPackages")) appPackages.addAll(Arrays.asList(arg.get("extraAppPackages").split(":")));
        Map<String, Set<String>> libraryLines = new TreeMap<>();
        for (Path u : unpacked) {
            Path rTxt = u.resolve("R.txt");
            // AARs with no R.txt, or an empty one, declare no symbols and get no R class.
            if (!Files.exists(rTxt) || Files.size(rTxt) == 0) continue;
            String pkg = packageOf(u.resolve("AndroidManifest.xml"));
            // aapt already wrote R.java for app packages (through --custom-package and
            // --extra-packages), so writing one here would duplicate it.
            if (appPackages.contains(pkg)) continue;
            // AARs that share a package merge into one set of lines, and identical lines collapse.
            // The TreeMap writes packages in sorted order.
            libraryLines.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(Files.readAllLines(rTxt));
        }
        for (Map.Entry<String, Set<String>> e : libraryLines.entrySet()) writeLibraryR(gen, e.getKey(), e.getValue(), merged);

        Path config = build.resolve("generated-test-resources/android/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackages.iterator().next() + "\n");
        // Written last, so the stamp records only a run that finished.
        Files.writeString(stampFile, stamp);
        System.out.println("[android-prep] " + unpacked.size() + " AARs, R for " + libraryLines.size() + " library packages");
    }

    static List<Path> readList(String file) throws IOException {
        String s = Files.readString(Paths.get(file)).trim();
        // An empty or blank list file gives an empty list rather than one empty path.
        if (s.isEmpty()) return new ArrayList<>();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static String stamp(List<Path> main, List<Path> all, Path manifest, Path res, Path assets, Path tool, String[] args)
            throws IOException {
        StringBuilder sb = new StringBuilder(String.join(" ", args)).append('\n');
        sb.append(main).append('\n').append(all).append('\n');
        for (Path root : List.of(manifest, res, assets, tool)) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                // Sorting makes the walk order, and so the stamp, repeatable from run to run.
                for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(f).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append(' ')
                            .append(Files.size(f)).append('\n');
            }
        }
        return sb.toString();
    }

    static Path unpack(Path aar, Path work, int n, Path classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        // For example, n = 7 and foo-1.0.aar give the directory "007-foo-1.0".
        Path dir = work.resolve("aar").resolve(String.format("%03d-%s", n, name));
        Files.createDirectories(dir);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) {
                    extractJar(zip, classesDir);
                    continue;
                }
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the unpack directory, such as "../x", is
                // skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The res rewrite runs only after every entry has been written.
        if (Files.isDirectory(dir.resolve("res"))) rewriteRes(dir.resolve("res"));
        return dir;
    }

    static void extractJar(InputStream in, Path classesDir) throws IOException {
        // The wrapper is not closed, because that would close the outer AAR stream. Reads end at
        // the end of the current outer entry, so only the nested jar's bytes are seen.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // The jar manifest and signature files are left out, so they do not end up in the
            // classes directory.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path out = classesDir.resolve(n).normalize();
            if (!out.startsWith(classesDir)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*/>");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    /** Rewrites an unpacked AAR's res for aapt 1 (see BUILD-NOTES §5.4). */
    static void rewriteRes(Path res) throws IOException {
        // A TreeSet, so the ids file lists each id once, sorted.
        Set<String> ids = new TreeSet<>();
        List<Path> xmls;
        try (Stream<Path> files = Files.walk(res)) {
            xmls = files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : xmls) {
            String s = Files.readString(f, StandardCharsets.UTF_8), t = s;
            Matcher m = NEW_ID.matcher(s);
            while (m.find()) ids.add(m.group(1));
            // Only values* directories are rewritten. <id name="x"/> becomes <item type="id"
            // name="x"/>, and android: attr declarations lose their format, so <attr
            // name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
                Matcher a = ANDROID_ATTR.matcher(t);
                StringBuilder sb = new StringBuilder();
                while (a.find()) a.appendReplacement(sb, Matcher.quoteReplacement(a.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                t = a.appendTail(sb).toString();
            }
            // Only changed files are written, so untouched files keep their content and time.
            if (!t.equals(s)) Files.writeString(f, t, StandardCharsets.UTF_8);
        }
        if (ids.isEmpty()) return;
        // Created because an AAR's res may have no values directory.
        Files.createDirectories(res.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(res.resolve("values/zz_aapt1_ids.xml"), sb.append("</resources>\n").toString());
    }

    static String packageOf(Path manifest) throws IOException {
        // Takes the first package="..." in the file and throws if there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** "type name" → value, from an R.txt ("int type name 0x7f..." or "int[] styleable name { ... }"). */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // A limit of 4 keeps spaces inside the value. For example, "int[] styleable Foo {
            // 0x7f010001, 0x7f010002 }" gives the key "styleable Foo" and the value "{ 0x7f010001,
            // 0x7f010002 }". Lines with fewer parts are dropped, and the last duplicate key wins.
            String[] p = line.split(" ", 4);
            if (p.length == 4) map.put(p[1] + " " + p[2], p[3]);
        }
        return map;
    }

    static void writeLibraryR(Path gen, String pkg, Set<String> lines, Map<String, String> merged) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        for (String line : lines) {
            String[] p = line.split(" ", 4);
            // The first line for each type and name is kept; lines with fewer than three parts are
            // skipped.
            if (p.length < 3 || !seen.add(p[1] + " " + p[2])) continue;
            String value = merged.get(p[1] + " " + p[2]);
            // Ids come from the merged R.txt, not the library's own R.txt. A symbol that aapt did
            // not emit gets no field.
            if (value == null) continue;
            // Turns a brace list into a valid array initializer, such as "new int[]{ 0x7f010001
            // }". The fields are not final, so their values are not inlined into library code.
            if (p[0].equals("int[]")) value = "new int[]" + value;
            types.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* Generated by build-tools/AndroidPrep.java. */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.append("}\n").toString());
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so every directory is empty by the
            // time it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
