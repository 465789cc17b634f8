/*
 * Unpacks the AARs named in two class-path-style lists, putting their classes into the build's
 * class directories and their resources and package names into a work directory. It then runs aapt
 * once over the app's and the libraries' resources to generate R sources and resources.ap_, and
 * writes a test config and a hosts file. main calls unpack for each AAR, and unpack passes values
 * XML through fixValues; deleteTree clears old output.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by the pom (generate-sources): Maven puts no AAR on a class path, so this unpacks each AAR's
 * classes into the class directories (test-only AARs into test-classes), its res/ for aapt, then runs Debian's
 * aapt once to make R for the app and the libraries, and writes Robolectric's resource hook and the hosts file
 * that points the stand-in server's names at this machine.
 * Arguments: build directory, src/main directory, framework-res.apk.
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        Path build = Paths.get(args[0]), main = Paths.get(args[1]);
        String framework = args[2];
        List<String> mainAars = list(build.resolve("aars-main.txt"));
        List<String> testAars = list(build.resolve("aars-test.txt"));
        // An AAR on both lists is unpacked once, as a main AAR, with its resources.
        testAars.removeAll(mainAars);
        Path work = build.resolve("aar");
        Path stamp = work.resolve("stamp.txt");
        // Any change in either list, including its order, changes the key and forces a fresh
        // unpack.
        String key = mainAars + "|" + testAars;
        List<String> packages = new ArrayList<>(List.of("com.draremex.client", "androidx.media"));
        List<Path> resDirs = new ArrayList<>();
        // The stamp is written only as the last step of main, so a run that threw earlier, for
        // example at aapt, leaves no matching stamp and the next run unpacks again.
        boolean fresh = Files.exists(stamp) && Files.readString(stamp).startsWith(key + "\n");
        if (!fresh) {
            if (Files.exists(work)) {
                Path list = work.resolve("extracted.txt");
                // extracted.txt lists the class files copied on the last unpack; deleting them
                // first keeps classes from a dropped AAR out of the class directories.
                if (Files.exists(list)) for (String old : Files.readAllLines(list)) Files.deleteIfExists(Paths.get(old));
                deleteTree(work);
            }
            Files.createDirectories(work);
            List<String> extracted = new ArrayList<>();
            // Only main AARs pass withRes, so test AARs add no res directory or package name.
            for (String aar : mainAars) unpack(aar, build.resolve("classes"), work, extracted, true);
            for (String aar : testAars) unpack(aar, build.resolve("test-classes"), work, extracted, false);
            Files.write(work.resolve("extracted.txt"), extracted);
        }
        // This runs even when the unpack was skipped, collecting the res directories and package
        // names from the earlier unpack's work directory.
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(work, Files::isDirectory)) {
            for (Path d : dirs) {
                if (Files.isDirectory(d.resolve("res"))) resDirs.add(d.resolve("res"));
                Path pkg = d.resolve("package.txt");
                if (Files.exists(pkg)) packages.add(Files.readString(pkg).trim());
            }
        }
        // Sorting gives aapt the same -S order on every run, whatever order the directory listing
        // returns.
        Collections.sort(resDirs);
        Path gen = build.resolve("generated-sources/r");
        if (Files.exists(gen)) deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", framework,
                "-S", main.resolve("res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(main.resolve("assets"))) { cmd.add("-A"); cmd.add(main.resolve("assets").toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", build.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", new LinkedHashSet<>(packages))));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit throws before the stamp is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path hook = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(hook.getParent());
        Files.writeString(hook, "android_merged_manifest=" + main.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + build.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + main.resolve("assets") + "\n"
                + "android_custom_package=taxi_905.drive\n");
        Files.writeString(build.resolve("hosts"), "127.0.0.1 localhost configs.example\n");
        Files.writeString(stamp, key + "\n");
    }

    static List<String> list(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        // For example "a.aar:b.aar\n" on a ":" platform gives [a.aar, b.aar]. Empty pieces are
        // skipped, and a missing file gives an empty list.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static void unpack(String aar, Path classes, Path work, List<String> extracted, boolean withRes) throws IOException {
        // "foo-1.0.aar" becomes work/foo-1.0, so two AARs with the same file name share one
        // directory.
        String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
        Path resOut = work.resolve(name);
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only .class entries of the inner jars are copied; a class already present, from
                // this or another AAR, is overwritten.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                            Path out = classes.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            // Reading from the ZipInputStream copies just the current entry, up to
                            // its end.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                            extracted.add(out.toString());
                        }
                    }
                } else if (withRes && n.startsWith("res/") && !e.isDirectory()) {
                    Path out = resOut.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only res/values*.xml files are rewritten; all other resources are copied
                    // byte for byte.
                    if (n.startsWith("res/values") && n.endsWith(".xml")) data = fixValues(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(out, data);
                } else if (withRes && n.equals("AndroidManifest.xml")) {
                    // The first package attribute found in the text is used; with none, no
                    // package.txt is written.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) {
                        Files.createDirectories(resOut);
                        Files.writeString(resOut.resolve("package.txt"), m.group(1));
                    }
                }
            }
        }
    }

    /** This aapt rejects <id name="x"/> and knows no android:lStar (API 31). */
    static String fixValues(String xml) {
        // For example <id name="x" /> becomes <item name="x" type="id"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
        // The bare attr declaration is rewritten first, gaining a float format; the second replace
        // then renames every other name="android:lStar".
        return xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                .replace("name=\"android:lStar\"", "name=\"android_lStar\"");
    }

    static void deleteTree(Path root) throws IOException {
        try (var walk = Files.walk(root)) {
            // Reverse order puts each child before its parent, so every directory is already empty
            // when it is deleted.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) Files.delete(p);
        }
    }
}
