/*
 * Prepares Android inputs for a plain Java build. It reads two lists of AAR paths and unpacks each
 * AAR under target/aars, copying the classes of main AARs into target/classes and those of
 * test-only AARs into target/test-classes. It then runs aapt once over the app manifest and
 * resources plus every main AAR's res folder, writing R sources to generated-sources/r and
 * resources to resources.ap_. aapt runs last, so every -S folder already exists by then.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by Maven in generate-sources as {@code java tools/AndroidResources.java BASEDIR TARGET}.
 * Unpacks the AARs that the dependency plugin listed (target/aars-main.txt, target/aars-test.txt):
 * their classes go into target/classes (test-only AARs into target/test-classes), and Debian's aapt
 * makes R for the app and for each AAR package, and target/resources.ap_ for Robolectric.
 */
public class AndroidResources {

    /**
     * The framework resource package that aapt links against through -I.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR that appears in both lists is handled only as main, so its classes go into
        // target/classes alone.
        testAars.removeAll(mainAars);

        // -m writes R.java into the -J folder, -F writes the resource package, -f overwrites
        // existing output, and --auto-add-overlay lets later -S folders add resources that earlier
        // ones lack.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // LinkedHashSet drops repeated package names but keeps the order in which they were first
        // seen, so the joined list is stable.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : mainAars) {
            // The folder is named after the AAR's file name, so for example /repo/lib-1.0.aar
            // unpacks to target/aars/lib-1.0.aar.
            Path dir = target.resolve("aars").resolve(Path.of(aar).getFileName().toString());
            unzip(Path.of(aar), dir);
            unpackClasses(dir, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only an AAR with a non-empty R.txt gets an R class under its own package; an empty
            // or missing R.txt adds none.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        // Test-only AARs add classes alone: no -S folder and no R package.
        for (String aar : testAars) {
            Path dir = target.resolve("aars").resolve(Path.of(aar).getFileName().toString());
            unzip(Path.of(aar), dir);
            unpackClasses(dir, target.resolve("test-classes"));
        }
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            // The names are joined with ':', so a.b and c.d give "a.b:c.d", and aapt writes an R
            // class for each.
            command.add(String.join(":", packages));
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the build and
        // reports the full command.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
    }

    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        // The file holds paths joined by the platform path separator; trim drops the trailing
        // newline, and empty entries are skipped. With ':' as separator, "x.aar:y.aar\n" gives
        // [x.aar, y.aar], and an empty file gives an empty list.
        for (String entry : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!entry.isEmpty()) list.add(entry);
        }
        return list;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." attribute anywhere in the text; a manifest without one
        // stops the build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static void unpackClasses(Path aarDir, Path classesDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar and every .jar under libs unpack into the same folder, so a later jar
        // overwrites entries with the same name.
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs"))) {
            try (var libs = Files.list(aarDir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) unzip(jar, classesDir);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                Path out = dir.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created before each file because an archive may list a
                    // file without its folder entry; REPLACE_EXISTING lets reruns overwrite
                    // earlier output.
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
