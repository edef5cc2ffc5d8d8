// Build step run by Maven (generate-sources) with the JDK's source launcher: unpacks the AARs that
// maven-dependency-plugin copied, merges the manifests, runs Debian's aapt to make R and the resource apk,
// and writes the test_config.properties that Robolectric reads.
// Arguments: <project dir> <build dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Platform resource package passed to aapt with -I, so android: attributes and references
     * resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Both paths are made absolute, so every path given to aapt or written to
        // test_config.properties is absolute.
        Path base = Paths.get(args[0]).toAbsolutePath(), out = Paths.get(args[1]).toAbsolutePath();
        Path classes = out.resolve("classes"), testClasses = out.resolve("test-classes");
        Path libRes = out.resolve("aar-res"), gen = out.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        // File names of the main AARs. A test AAR with the same file name is skipped, so its
        // classes are not unpacked again into test-classes.
        Set<String> mainNames = new TreeSet<>();
        // Packages of main AARs that carry resources. The TreeSet at the aapt call removes
        // duplicates.
        List<String> packages = new ArrayList<>();
        StringBuilder appChildren = new StringBuilder(), permissions = new StringBuilder();
        List<Path> resDirs = new ArrayList<>();
        // AARs are handled in sorted path order, so when two of them carry the same class file,
        // the later one overwrites the earlier one.
        for (Path aar : list(out.resolve("aars/main"))) {
            mainNames.add(aar.getFileName().toString());
            // Only a trailing .aar is cut, so foo-1.0.aar puts its res/ tree under
            // aar-res/foo-1.0/res.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path resDir = libRes.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        Path target = resDir.resolve(n);
                        Files.createDirectories(target.getParent());
                        // Each res/ entry is first read as UTF-8. When fixResource returns null
                        // for a non-XML entry, the entry is opened again, because readAllBytes has
                        // already drained the first stream.
                        String text = fixResource(n, new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (text == null) Files.copy(zip.getInputStream(e), target, StandardCopyOption.REPLACE_EXISTING);
                        else Files.write(target, text.getBytes("UTF-8"));
                    } else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        // A library with no res/ files adds no package, so no R class is asked for
                        // it.
                        if (p.find() && hasRes(zip)) packages.add(p.group(1));
                        Matcher perm = Pattern.compile("<uses-permission[^>]*/>").matcher(m);
                        while (perm.find()) permissions.append("    ").append(perm.group()).append('\n');
                        // Lazy DOTALL matching takes the body up to the first </application>. A
                        // self-closing application tag leaves group 2 null and adds nothing.
                        Matcher app = Pattern.compile("<application[^>]*?(/>|>(.*?)</application>)", Pattern.DOTALL).matcher(m);
                        if (app.find() && app.group(2) != null) appChildren.append(app.group(2)).append('\n');
                    }
                }
            }
            if (Files.isDirectory(resDir.resolve("res"))) resDirs.add(resDir.resolve("res"));
        }
        // Test AARs give only their classes.jar. Their resources, manifests and libs/ jars are
        // ignored.
        for (Path aar : list(out.resolve("aars/test"))) {
            if (mainNames.contains(aar.getFileName().toString())) continue;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry e = zip.getEntry("classes.jar");
                if (e != null) unjar(zip.getInputStream(e), testClasses);
            }
        }
        // unjar puts any module-info.class from a library jar at the root of these folders. It is
        // removed from both, so both stay plain class folders without a module descriptor.
        Files.deleteIfExists(classes.resolve("module-info.class"));
        Files.deleteIfExists(testClasses.resolve("module-info.class"));

        String manifest = new String(Files.readAllBytes(base.resolve("src/main/AndroidManifest.xml")), "UTF-8");
        String pkg = matchOne("package=\"([^\"]+)\"", manifest);
        // ${applicationId} in library application children becomes the app package, and tools:
        // attributes are dropped together with their leading whitespace.
        String children = appChildren.toString().replace("${applicationId}", pkg)
                .replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "");
        // Library children go before the project's </application>, and permissions go before its
        // first <application with that tag's indentation. quoteReplacement keeps any $ or
        // backslash in them literal. If the project manifest has a self-closing application tag,
        // the children are left out.
        manifest = manifest.replace("</application>", children + "    </application>")
                .replaceFirst("(\\s*)<application", "\n" + Matcher.quoteReplacement(permissions.toString()) + "$1<application");
        Path merged = out.resolve("android/AndroidManifest.xml");
        Files.createDirectories(merged.getParent());
        Files.write(merged, manifest.getBytes("UTF-8"));

        Files.createDirectories(gen);
        Path apk = out.resolve("android/resources.ap_");
        Path assets = base.resolve("src/main/assets");
        // -m writes R.java into package folders under gen, and -f overwrites an existing apk.
        // --auto-add-overlay adds resources that exist only in the library -S folders.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The app package is dropped because -m already writes its R. The TreeSet then removes
        // duplicates and sorts, so b.x, a.y, b.x become a.y:b.x.
        packages.remove(pkg);
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", new TreeSet<>(packages))); }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to the build log. A nonzero exit stops the build before the config is
        // written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The assets path is written even when the folder is absent, unlike the -A option.
        Files.write(config, ("android_merged_manifest=" + merged + "\nandroid_resource_apk=" + apk
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=" + pkg + "\n").getBytes("UTF-8"));
    }

    static boolean hasRes(ZipFile zip) {
        return zip.stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static String matchOne(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) throw new IllegalStateException("not found: " + regex);
        return m.group(1);
    }

    // aapt v1 fix-ups; null means copy the file as it is
    static String fixResource(String name, String text) {
        if (!name.endsWith(".xml")) return null;
        if (name.startsWith("res/values")) {
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            text = text.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            return text;
        }
        return text.replace("\"@id/", "\"@+id/");
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path target = dir.resolve(e.getName()).normalize();
            if (!target.startsWith(dir)) continue;
            Files.createDirectories(target.getParent());
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
