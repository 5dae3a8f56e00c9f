// Build helper run by maven-antrun-plugin (generate-sources): unpacks the AARs Maven copied into
// target/aar/{main,test}, runs Debian's aapt to make R and the resource apk, and writes the
// test_config.properties that Robolectric reads. JDK only.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aars {
    public static void main(String[] args) throws Exception {
        // args[0] is the project directory, which is resolved to an absolute path, and args[1] is
        // the framework resource file that aapt receives through -I. Both arguments are required:
        // a missing one stops the build with an ArrayIndexOutOfBoundsException.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        String frameworkRes = args[1];
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path unpacked = target.resolve("aar/unpacked");
        // Main AAR names are collected first so that the test pass can skip an AAR that is also a
        // main dependency. That AAR's classes then go only into target/classes.
        Set<String> mainAars = names(target.resolve("aar/main"));
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Main AARs are processed before test AARs. Test AARs only have their jars extracted (see
        // the continue below), so resource directories and manifest packages come only from main
        // AARs.
        for (String dir : new String[]{"main", "test"}) {
            for (String aar : names(target.resolve("aar/" + dir))) {
                if (dir.equals("test") && mainAars.contains(aar)) continue;
                Path out = unpacked.resolve(aar);
                // An AAR that an earlier run already unpacked is not unpacked again. Its jars are
                // still extracted on every run, and they overwrite class files that already exist.
                if (!Files.exists(out)) unzip(target.resolve("aar/" + dir + "/" + aar), out);
                Path into = dir.equals("main") ? classes : testClasses;
                for (Path jar : jars(out)) unzip(jar, into);
                if (dir.equals("test")) continue;
                Path res = out.resolve("res");
                // A res tree is passed to aapt as an extra -S only if it holds at least one
                // regular file. fixIds edits the unpacked copy under target, so the .aar file
                // itself is not changed.
                if (Files.isDirectory(res) && hasFiles(res)) {
                    fixIds(res);
                    resDirs.add(res.toString());
                }
                Path manifest = out.resolve("AndroidManifest.xml");
                // A library package is recorded when the AAR contributed resources or ships an
                // R.txt, so that aapt also writes an R class for it. Only the first package="..."
                // attribute found in the manifest is used.
                if ((resDirs.contains(res.toString()) || Files.exists(out.resolve("R.txt"))) && Files.exists(manifest)) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        Path gen = Files.createDirectories(target.resolve("generated-sources/r"));
        // aapt writes R.java into generated-sources/r and the packaged resources into
        // resources.ap_. --auto-add-overlay lets resources that exist only in the later -S library
        // directories be added instead of rejected.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--custom-package", "com.jaltelor.xf", "-A", base.resolve("src/main/assets").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // The app's own package is removed so that it is not listed a second time. The rest are
        // joined in TreeSet order; for example, {a.b, c.d} becomes "a.b:c.d".
        packages.remove("com.jaltelor.xf");
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the build log. Any nonzero exit code stops the build
        // with an exception.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The three properties point at the same manifest, resource apk and package that were just
        // given to aapt.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + target.resolve("resources.ap_"),
                "android_custom_package=com.jaltelor.xf"));
    }

    /**
     * Returns the sorted file names of *.aar files in dir. It returns an empty set when the
     * directory does not exist, which is the case for a module without test AARs.
     */
    static Set<String> names(Path dir) throws IOException {
        Set<String> out = new TreeSet<>();
        if (Files.isDirectory(dir)) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.aar")) {
            for (Path p : s) out.add(p.getFileName().toString());
        }
        return out;
    }

    static List<Path> jars(Path aar) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) out.add(aar.resolve("classes.jar"));
        if (Files.isDirectory(aar.resolve("libs"))) try (DirectoryStream<Path> s = Files.newDirectoryStream(aar.resolve("libs"), "*.jar")) {
            for (Path p : s) out.add(p);
        }
        return out;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /** aapt v1 rejects aapt2's {@code <id name="x"/>} shorthand in values files. */
    static void fixIds(Path res) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(res)) {
            // Only .xml files whose parent directory name starts with "values" (values,
            // values-v21, and so on) are checked. For example, <id name="x"/> becomes <item
            // type="id" name="x"/>, and a file is rewritten only when something changed.
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values"))::iterator) {
                String text = new String(Files.readAllBytes(f), "UTF-8");
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=");
                if (!fixed.equals(text)) Files.write(f, fixed.getBytes("UTF-8"));
            }
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside the target directory are skipped, as
                // is everything under META-INF/. All other entries overwrite existing files.
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
