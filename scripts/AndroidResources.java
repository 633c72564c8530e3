// Build step run by Maven (exec-maven-plugin, phase generate-sources) as a JDK single-file program:
//   java scripts/AndroidResources.java <basedir> <targetDir> <framework-res.apk>
//
// Inputs : <target>/aar-files/main/*.aar   (compile-scope AARs, copied by maven-dependency-plugin)
//          <target>/aar-files/test/*.aar   (all AARs incl. test scope; those not in main/ are test-only)
//          src/main/AndroidManifest.xml, src/main/res, [src/main/assets]
// Outputs: <target>/aars/<name>/                          exploded AARs (res dirs are patched, see dedupe)
//          <target>/classes/                               every main AAR's classes.jar (+ libs/*.jar) unzipped
//          <target>/test-classes/                          test-only AARs' classes (androidx.test:monitor ...)
//          <target>/generated-sources/aapt/**/R.java       R for the app package and every library package
//          <target>/robolectric/resources.ap_              binary resources for Robolectric
//          <target>/generated-test-resources/robolectric/com/android/tools/test_config.properties
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

public class AndroidResources {
  static Path base, target;

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    target = Paths.get(args[1]).toAbsolutePath();
    // Used when no third argument is given.
    String frameworkRes = args.length > 2 ? args[2] : "/usr/share/android-framework-res/framework-res.apk";
    // packages of the app's own sources that have an R class of their own over the app's resources
    List<String> ownPackages = args.length > 3 ? Arrays.asList(args[3].split(":")) : List.of();
    String aapt = System.getenv().getOrDefault("AAPT", "aapt");
    // Checked before any output tree is deleted, so a missing apk leaves the previous outputs in
    // place.
    if (!Files.isRegularFile(Paths.get(frameworkRes)))
      die(frameworkRes + " not found: apt-get install aapt android-framework-res");

    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path appAssets = base.resolve("src/main/assets");
    String appPackage = packageOf(manifest);

    Path exploded = target.resolve("aars");
    Path gen = target.resolve("generated-sources/aapt");
    Path robo = target.resolve("robolectric");
    Path props = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
    // Only these three are cleared. classes and test-classes are written into, and each new file
    // replaces one of the same name.
    for (Path p : List.of(exploded, gen, robo)) deleteTree(p);
    Files.createDirectories(gen);
    Files.createDirectories(robo);
    Files.createDirectories(props.getParent());

    // ---- explode AARs; androidx.* is unzipped last so its classes win duplicates with the support lib
    //      (android.support.v4.os.ResultReceiver, androidx.versionedparcelable.*, ...)
    List<Path> mainAars = list(target.resolve("aar-files/main"), ".aar");
    Set<String> mainNames = new HashSet<>();
    for (Path a : mainAars) mainNames.add(a.getFileName().toString());
    List<Path> testOnly = new ArrayList<>();
    for (Path a : list(target.resolve("aar-files/test"), ".aar"))
      if (!mainNames.contains(a.getFileName().toString())) testOnly.add(a);

    List<Path> libDirs = new ArrayList<>();
    // Sort key: non-androidx files 0, androidx files 1, then by name. unzip replaces existing
    // files, so the last AAR written wins a duplicate class.
    mainAars.sort(Comparator.comparing((Path a) -> a.getFileName().toString().startsWith("androidx.") ? 1 : 0)
        .thenComparing(a -> a.getFileName().toString()));
    for (Path a : mainAars) {
      Path d = exploded.resolve(a.getFileName().toString().replaceAll("\\.aar$", ""));
      unzip(a, d, false);
      libDirs.add(d);
      unzipJars(d, target.resolve("classes"));
    }
    for (Path a : testOnly) {
      // The "test-" prefix keeps a test-only directory apart from a main AAR's directory of the
      // same name.
      Path d = exploded.resolve("test-" + a.getFileName().toString().replaceAll("\\.aar$", ""));
      unzip(a, d, false);
      unzipJars(d, target.resolve("test-classes"));
    }

    // ---- resource dirs in precedence order: app, androidx.*, everything else (support lib, glide, ...)
    List<Path> resDirs = new ArrayList<>();
    if (Files.isDirectory(appRes)) resDirs.add(appRes);
    List<Path> ordered = new ArrayList<>(libDirs);
    // material (androidx family) before the support library's design, whose older attrs lack material's enum values
    ordered.sort(Comparator.comparing((Path d) -> d.getFileName().toString().startsWith("androidx.") ? 0
            : d.getFileName().toString().startsWith("com.google.android.material.") ? 1 : 2)
        .thenComparing(d -> d.getFileName().toString()));
    Set<String> extraPackages = new LinkedHashSet<>(ownPackages);
    for (Path d : ordered) {
      Path res = d.resolve("res");
      // A res directory with no entries is not passed to aapt.
      if (Files.isDirectory(res) && list(res, "").size() > 0) resDirs.add(res);
      Path rtxt = d.resolve("R.txt");
      // a library needs its own R class when its code references resources (non-empty R.txt)
      if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
        String pkg = packageOf(d.resolve("AndroidManifest.xml"));
        // The app's own package already gets an R class from -M, so it is not added again.
        if (!pkg.equals(appPackage)) extraPackages.add(pkg);
      }
    }

    // ---- aapt (v1) refuses an <attr> re-defined in an overlay with enum/flag values ("already defined
    // with incompatible format"); keep each attr's definition only in the highest-precedence dir.
    dedupeAttrs(resDirs, appRes);

    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
        "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(),
        "-F", robo.resolve("resources.ap_").toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
    if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    // Written before aapt runs, so the command is there to rerun when aapt fails. Each argument
    // goes on its own shell-continued line.
    Files.write(robo.resolve("aapt-command.txt"), List.of(String.join(" \\\n  ", cmd)));
    System.out.println("[android-res] aapt: " + resDirs.size() + " res dirs, R for " + appPackage
        + " + " + extraPackages.size() + " library packages");
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      die("cannot run '" + aapt + "' (" + e.getMessage() + "): apt-get install aapt android-framework-res");
      // die exits, but the compiler cannot see that, and p must be definitely assigned.
      return;
    }
    // A nonzero exit ends the build step with status 1.
    if (p.waitFor() != 0) die("aapt failed (command in " + robo.resolve("aapt-command.txt") + ")");

    Properties pr = new Properties();
    // This points at the source manifest as it stands in src/main.
    pr.setProperty("android_merged_manifest", manifest.toString());
    pr.setProperty("android_resource_apk", robo.resolve("resources.ap_").toString());
    pr.setProperty("android_custom_package", appPackage);
    try (OutputStream o = Files.newOutputStream(props)) { pr.store(o, "generated by scripts/AndroidResources.java"); }
  }

  // ------------------------------------------------------------------------------------------------
  static void dedupeAttrs(List<Path> resDirs, Path appRes) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    Set<String> defined = new HashSet<>();
    int stripped = 0;
    for (Path res : resDirs) {
      for (Path vdir : list(res, "")) {
        // Every values* qualifier dir shares one name set, so a name first defined in values-v21
        // also counts as defined for plain values.
        if (!Files.isDirectory(vdir) || !vdir.getFileName().toString().startsWith("values")) continue;
        for (Path xml : list(vdir, ".xml")) {
          Document doc = f.newDocumentBuilder().parse(xml.toFile());
          Element root = doc.getDocumentElement();
          boolean changed = false;
          List<Element> attrs = new ArrayList<>();
          for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if (e.getTagName().equals("attr")) attrs.add(e);
            else if (e.getTagName().equals("declare-styleable"))
              for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element && ((Element) c).getTagName().equals("attr")) attrs.add((Element) c);
          }
          for (Element a : attrs) {
            String name = a.getAttribute("name");
            // These refer to framework attrs and are never stripped.
            if (name.startsWith("android:")) continue;
            // A definition has a format or at least one child element such as enum or flag.
            boolean isDefinition = a.hasAttribute("format") || hasElementChild(a);
            // a format-less top-level declaration clashes with another library's typed one: keep only the first
            if (!isDefinition && a.getParentNode() == root && defined.contains(name) && !res.equals(appRes)) {
              root.removeChild(a);
              changed = true;
              stripped++;
              continue;
            }
            if (!isDefinition) continue;
            // The first definition is recorded even when it is in the app's res.
            if (defined.add(name)) continue;
            if (res.equals(appRes)) continue; // never touch the app's own files
            changed = true;
            stripped++;
            if (a.getParentNode() == root) {
              root.removeChild(a);
            } else {
              a.removeAttribute("format");
              while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
            }
          }
          if (changed) {
            // Files are rewritten only when changed, and the output layout may differ from the
            // source text.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.transform(new DOMSource(doc), new StreamResult(xml.toFile()));
          }
        }
      }
    }
    System.out.println("[android-res] stripped " + stripped + " duplicate <attr> definitions");
  }

  static boolean hasElementChild(Element e) {
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return true;
    return false;
  }

  /**
   * Regex over the raw text, not an XML parse. It takes the first double-quoted package="..."
   * found anywhere in the file.
   */
  static String packageOf(Path manifest) throws IOException {
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) die("no package in " + manifest);
    return m.group(1);
  }

  static void unzipJars(Path aarDir, Path dest) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    jars.addAll(list(aarDir.resolve("libs"), ".jar"));
    for (Path j : jars) unzip(j, dest, true);
  }

  static void unzip(Path zip, Path dest, boolean skipMetaInf) throws IOException {
    Files.createDirectories(dest);
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        // For jars, META-INF is skipped so one jar's manifest and signatures do not overwrite
        // another's in the shared classes dir.
        if (skipMetaInf && e.getName().startsWith("META-INF/")) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dest, e.g. one with "..", stops the unzip with an
        // IOException.
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * A missing directory gives an empty mutable list, and "" matches every entry. Sorting keeps the
   * order stable between runs.
   */
  static List<Path> list(Path dir, String suffix) throws IOException {
    if (!Files.isDirectory(dir)) return new ArrayList<>();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.getFileName().toString().endsWith(suffix)).sorted().collect(Collectors.toList());
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order deletes children before their directories.
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  static void die(String msg) {
    System.err.println("[android-res] ERROR: " + msg);
    // Exit status 1 makes exec-maven-plugin fail the build.
    System.exit(1);
  }
}
