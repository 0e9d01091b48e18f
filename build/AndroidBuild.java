/*
 * Runs once from main, and its steps depend on their order. Library manifests are collected while
 * the AARs are unpacked and merged afterwards. The merged manifest and the stripped app resources
 * must exist before aapt starts, and the resource apk path is recorded only after aapt succeeds.
 * The static helpers below do the namespace-aware parsing, direct-child element lookups, unzipping
 * and recursive deletion. Binding sources, R sources and stripped resources are wiped each run,
 * while unpacked AAR folders and target/classes are written over in place.
 */
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Android part of the Maven build (there is no Gradle or Android SDK here): unpacks the AARs,
 * merges their manifests into the app's, writes the data binding layout info and binding classes,
 * runs Debian's aapt for R and the resource table, and tells Robolectric where they are.
 * Arguments: the project folder and the app's package.
 */
public class AndroidBuild {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Platform resource package given to aapt with -I, so references to framework resources
     * resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]).getAbsoluteFile();
        String pkg = args[1];
        File target = new File(base, "target");
        File aarDir = new File(target, "aar");
        File classes = new File(target, "classes");
        classes.mkdirs();

        // 1, 2: unpack each AAR, its classes into target/classes, and make its ids readable by aapt 1.
        List<File> libResDirs = new ArrayList<>();
        List<String> libPackages = new ArrayList<>();
        List<Document> libManifests = new ArrayList<>();
        // listFiles gives null when target/aar is missing, which means no AARs. Sorting fixes the
        // unpack order, so a class found in two AARs ends up as the later one's copy, and the -S
        // and --extra-packages order stays stable.
        File[] aars = aarDir.listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) aars = new File[0];
        java.util.Arrays.sort(aars);
        for (File aar : aars) {
            File out = new File(aarDir, aar.getName().replaceAll("\\.aar$", ""));
            unzip(aar, out);
            File jar = new File(out, "classes.jar");
            if (jar.exists()) unzip(jar, classes);
            File values = new File(out, "res/values/values.xml");
            if (values.exists()) {
                String text = Files.readString(values.toPath());
                // Turns <id name="x"/> into <item type="id" name="x"/>, and a closing </id> into
                // </item>.
                Files.writeString(values.toPath(), text.replaceAll("<id\\s+name=", "<item type=\"id\" name=")
                        .replace("</id>", "</item>"));
            }
            File res = new File(out, "res");
            // Every AAR must hold an AndroidManifest.xml; parse throws otherwise and the build
            // stops.
            Document manifest = parse(new File(out, "AndroidManifest.xml"));
            String libPackage = manifest.getDocumentElement().getAttribute("package");
            libManifests.add(manifest);
            // Manifests are kept for all AARs, but only a non-empty res folder becomes an extra -S
            // folder and R package. isDirectory is checked first, so list() is not null here.
            if (res.isDirectory() && res.list().length > 0) {
                libResDirs.add(res);
                libPackages.add(libPackage);
            }
        }

        // 3: the merged manifest.
        Document app = parse(new File(base, "src/main/AndroidManifest.xml"));
        Element appRoot = app.getDocumentElement();
        Element application = first(appRoot, "application");
        for (Document lib : libManifests) {
            Element root = lib.getDocumentElement();
            String libPackage = root.getAttribute("package");
            for (Element permission : children(root, "uses-permission")) {
                // Copied only when the app has no permission of the same android:name; one without
                // a name never matches and is always copied, just before <application>.
                if (find(appRoot, "uses-permission", permission.getAttributeNS(ANDROID_NS, "name")) == null) {
                    appRoot.insertBefore(app.importNode(permission, true), application);
                }
            }
            Element libApplication = first(root, "application");
            if (libApplication == null) continue;
            for (Element component : children(libApplication, null)) {
                String name = component.getAttributeNS(ANDROID_NS, "name");
                // A relative name gets the library's package before matching, e.g. .SyncService in
                // com.lib becomes com.lib.SyncService.
                if (name.startsWith(".")) component.setAttributeNS(ANDROID_NS, "android:name", libPackage + name);
                Element same = find(application, component.getTagName(), component.getAttributeNS(ANDROID_NS, "name"));
                if (same == null) {
                    application.appendChild(app.importNode(component, true));
                } else {
                    // A component the app already declares keeps its attributes and gains the
                    // library's child elements appended after its own, with duplicates kept.
                    for (Element child : children(component, null)) same.appendChild(app.importNode(child, true));
                }
            }
        }
        File mergedManifest = new File(target, "AndroidManifest.xml");
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        java.io.StringWriter merged = new java.io.StringWriter();
        transformer.transform(new DOMSource(app), new StreamResult(merged));
        // The placeholder is replaced textually in the serialized XML, wherever it appears.
        Files.writeString(mergedManifest.toPath(), merged.toString().replace("${applicationId}", pkg));

        // 4: data binding, as Android's build does it.
        File res = new File(base, "src/main/res");
        File stripped = new File(target, "stripped-res");
        File bindingDir = new File(target, "databinding");
        File layoutInfo = new File(bindingDir, "layout-info");
        File artifact = new File(bindingDir, "artifact");
        File log = new File(bindingDir, "log");
        File generated = new File(target, "generated-sources/databinding");
        // Cleared first so outputs of deleted layouts are not carried into this build.
        deleteAll(stripped);
        deleteAll(bindingDir);
        deleteAll(generated);
        for (File dir : new File[]{layoutInfo, artifact, log, generated, stripped}) dir.mkdirs();
        JavaFileWriter writer = new JavaFileWriter() {
            @Override
            public void writeToFile(String canonicalName, String contents) {
                // E.g. com.app.databinding.MainBinding goes to
                // generated/com/app/databinding/MainBinding.java.
                File file = new File(generated, canonicalName.replace('.', '/') + ".java");
                file.getParentFile().mkdirs();
                try {
                    Files.writeString(file.toPath(), contents);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void deleteFile(String canonicalName) {
                new File(generated, canonicalName.replace('.', '/') + ".java").delete();
            }
        };
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, f -> f, true);
        // stripped-res is this step's output folder and the only app resource folder aapt
        // compiles, so it must run before aapt.
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, res, stripped), false, true);
        // Must come before the binder below, which is given the same layout-info folder.
        processor.writeLayoutInfoFiles(layoutInfo);
        new BaseDataBinder(new LayoutInfoInput(new LayoutInfoInput.Args(List.of(), List.of(), layoutInfo,
                List.of(), artifact, log, pkg, false, null, true, false, true)), null).generateAll(writer);
        writer.writeToFile(pkg + ".DataBindingTriggerClass", "package " + pkg + ";\n\n"
                + "@androidx.databinding.BindingBuildInfo\npublic class DataBindingTriggerClass {\n}\n");

        // 5: R and the resource table from aapt 1.
        File rDir = new File(target, "generated-sources/r");
        deleteAll(rDir);
        rDir.mkdirs();
        File apk = new File(target, "resources.apk");
        // -f overwrites the apk, -m puts R.java in package folders under -J, and -F names the
        // resource apk.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", mergedManifest.getPath(), "-I", FRAMEWORK, "-J", rDir.getPath(), "-F", apk.getPath(),
                "-S", stripped.getPath()));
        for (File dir : libResDirs) {
            command.add("-S");
            command.add(dir.getPath());
        }
        if (!libPackages.isEmpty()) {
            command.add("--extra-packages");
            // aapt also writes an R class for each library package, colon-joined, e.g.
            // com.a:com.b.
            command.add(String.join(":", libPackages));
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit stops the build before the test config is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // 6: where Robolectric finds the app's resources and manifest.
        File config = new File(classes, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "android_resource_apk=" + apk.getPath() + "\n"
                + "android_merged_manifest=" + mergedManifest.getPath() + "\n"
                + "android_custom_package=" + pkg + "\n");
    }

    static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for getAttributeNS(ANDROID_NS, ...) to find android: attributes.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        if (parent == null) return list;
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Direct children only; text nodes are skipped, and a null tag accepts every element.
            if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName()))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    static Element first(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    static Element find(Element parent, String tag, String name) {
        for (Element element : children(parent, tag)) {
            // An empty name never matches, so nameless elements are never treated as the same.
            if (!name.isEmpty() && name.equals(element.getAttributeNS(ANDROID_NS, "name"))) return element;
        }
        return null;
    }

    static void unzip(File zip, File into) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(into, entry.getName());
                // Entries whose normalized path leaves the target folder, such as ../x, are
                // skipped.
                if (!out.toPath().normalize().startsWith(into.toPath().normalize())) continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are made because archives need not list directory entries; existing
                // files are overwritten.
                out.getParentFile().mkdirs();
                try (InputStream in = file.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                    in.transferTo(os);
                }
            }
        }
    }

    static void deleteAll(File file) {
        File[] inner = file.listFiles();
        // Children go first because File.delete fails on a non-empty folder; a missing path does
        // nothing.
        if (inner != null) for (File f : inner) deleteAll(f);
        file.delete();
    }
}
