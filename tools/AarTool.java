/*
 * Prepares Android library archives for a build that has no Gradle. The unpack mode extracts each
 * .aar into its own folder and rewrites resource XML that this aapt rejects. The aapt mode then
 * packages the app's res together with every unpacked library's res and assets in one run,
 * generating R sources for the app and for each library whose classes refer to its own R. It ends
 * by writing the properties Robolectric reads to find the manifest, resource APK and package, and
 * it reads the folders unpack made, so unpack must run first.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by the JDK's source launcher (no shell or unzip needed, any CPU).
 *   unpack IN OUT                   unzip each IN/*.aar into OUT/name/ and patch its res for Android-10 aapt
 *   aapt MANIFEST RES AARS GEN AP_ TESTCFG   run aapt for the app and the AARs' res, write R and Robolectric's test config
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        // A missing mode argument throws ArrayIndexOutOfBoundsException and an unknown one throws
        // IllegalArgumentException; aapt reads positions 1 to 6.
        if (args[0].equals("unpack")) unpack(Paths.get(args[1]), Paths.get(args[2]));
        else if (args[0].equals("aapt")) aapt(args);
        else throw new IllegalArgumentException(args[0]);
    }

    static void unpack(Path in, Path out) throws IOException {
        if (!Files.isDirectory(in)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.list(in)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve(name);
            // The .done marker is written only after extraction and patching finish, so an
            // interrupted unpack is redone; a finished folder is skipped until it is deleted.
            if (Files.exists(dir.resolve(".done"))) continue;
            try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    Path f = dir.resolve(e.getName()).normalize();
                    // An entry such as "../x" normalizes outside the library's folder and is
                    // skipped instead of being written there.
                    if (!f.startsWith(dir)) continue;
                    if (e.isDirectory()) { Files.createDirectories(f); continue; }
                    Files.createDirectories(f.getParent());
                    Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            patchRes(dir.resolve("res"));
            // This is needed for an archive with no entries, whose folder would not exist yet when
            // .done is written.
            Files.createDirectories(dir);
            Files.write(dir.resolve(".done"), new byte[0]);
        }
    }

    static void patchRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            // The folder name selects the rules, and startsWith also matches qualified folders
            // such as values-v21.
            String dir = f.getParent().getFileName().toString();
            String t = new String(Files.readAllBytes(f), StandardCharsets.UTF_8), o = t;
            if (dir.startsWith("values")) {
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // This and the next line drop the format of a redeclared android: attribute in
                // either attribute order: <attr format="color" name="android:textColor" becomes
                // <attr name="android:textColor".
                t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                t = t.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
            }
            // A reference such as "@id/x" becomes "@+id/x", so the id is declared where it is
            // used.
            if (dir.startsWith("layout") || dir.startsWith("menu") || dir.startsWith("xml")) t = t.replace("\"@id/", "\"@+id/");
            // Unchanged files are not rewritten and keep their timestamps.
            if (!t.equals(o)) Files.write(f, t.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        String m = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
        java.util.regex.Matcher x = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(m);
        return x.find() ? x.group(1) : null;
    }

    /** True when some class of the jar refers to the package's R classes (its bytecode names pkg/path/R$...). */
    static boolean hasR(Path jar, String pkg) throws IOException {
        if (!Files.exists(jar)) return false;
        // For com.example.lib the needle is com/example/lib/R$, the prefix that nested classes
        // such as R$string carry in the constant pool.
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        try (ZipFile z = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                if (!e.getName().endsWith(".class")) continue;
                try (InputStream in = z.getInputStream(e)) {
                    if (indexOf(in.readAllBytes(), needle) >= 0) return true;
                }
            }
        }
        return false;
    }

    /**
     * This is a plain byte search that returns the first match or -1.
     */
    static int indexOf(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void aapt(String[] a) throws Exception {
        Path manifest = Paths.get(a[1]), res = Paths.get(a[2]), aars = Paths.get(a[3]), gen = Paths.get(a[4]), ap = Paths.get(a[5]), cfg = Paths.get(a[6]);
        // -m puts R under package folders in gen. When several -S folders give the same resource,
        // aapt takes the leftmost, so the app's res, listed first, wins over the libraries' res;
        // --auto-add-overlay lets the later folders add resources.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", ap.toString(), "-S", res.toString()));
        List<String> assets = new ArrayList<>();
        // A TreeSet keeps package names sorted and adds a package shared by two libraries only
        // once.
        Set<String> extra = new TreeSet<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(aars)) { dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        for (Path d : dirs) {
            Path r = d.resolve("res");
            boolean hasRes = Files.isDirectory(r) && Files.list(r).findAny().isPresent();
            if (hasRes) { cmd.add("-S"); cmd.add(r.toString()); }
            if (Files.isDirectory(d.resolve("assets"))) { assets.add("-A"); assets.add(d.resolve("assets").toString()); }
            String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
            Path rtxt = d.resolve("R.txt");
            boolean rtxtFull = Files.exists(rtxt) && Files.size(rtxt) > 0;
            // A library gets its own R only if it names a package, has resources or a non-empty
            // R.txt, and its classes refer to that R.
            if (pkg != null && (hasRes || rtxtFull) && hasR(d.resolve("classes.jar"), pkg)) extra.add(pkg);
        }
        cmd.addAll(assets);
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        Files.createDirectories(gen);
        Files.createDirectories(ap.getParent());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed aapt run stops the tool before the test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Files.createDirectories(cfg.getParent());
        // Absolute paths let Robolectric resolve these files from any working directory.
        String props = "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + ap.toAbsolutePath() + "\n"
                + "android_custom_package=" + manifestPackage(manifest) + "\n";
        Files.write(cfg, props.getBytes(StandardCharsets.UTF_8));
    }
}
