// Stands in for the game's I18n, with only the members the mod and the other stand-ins call.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's I18n (English only). Reads every {@code assets/<namespace>/lang/en_us.json}
 * on the class path, once through {@link #loadLanguages()} (the launcher) or on first use. Block and
 * item keys of the minecraft namespace with no entry get a name made from the id
 * ("block.minecraft.oak_stairs" reads "Oak Stairs"), standing in for the game's own language file.
 */
public final class class_1074 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Pattern VANILLA_NAME = Pattern.compile("(block|item)\\.minecraft\\.([a-z0-9_]+)");

    private static volatile Map<String, String> table;

    private class_1074() {}

    /** Stand-in: (re)loads every en_us.json found on the class path. */
    public static synchronized void loadLanguages() {
        Map<String, String> loaded = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = class_1074.class.getClassLoader();
        // Namespaces are found only by scanning assets folders and jars on the class path, whereas
        // the game gathers its language files through its resource manager, so entries that a
        // resource pack would add or override never reach this table.
        Set<String> namespaces = new TreeSet<>();
        namespaces.add("minecraft");
        try {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) collectNamespaces(roots.nextElement(), namespaces);
        } catch (IOException e) {
            System.err.println("[LANG] cannot list assets: " + e);
        }
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(File.pathSeparator)) {
            if (!entry.isEmpty()) collectFromPathEntry(new File(entry), namespaces);
        }
        Set<URL> files = new LinkedHashSet<>();
        for (String ns : namespaces) {
            try {
                files.addAll(Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json")));
            } catch (IOException e) {
                System.err.println("[LANG] cannot list " + ns + ": " + e);
            }
        }
        for (URL url : files) {
            try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) loaded.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[LANG] cannot read " + url + ": " + e);
            }
        }
        table = loaded;
    }

    private static void collectNamespaces(URL assetsUrl, Set<String> out) {
        try {
            if ("file".equals(assetsUrl.getProtocol())) {
                addDirNamespaces(new File(assetsUrl.toURI()), out);
            } else if ("jar".equals(assetsUrl.getProtocol())) {
                URLConnection c = assetsUrl.openConnection();
                if (c instanceof JarURLConnection jc) {
                    c.setUseCaches(false);
                    try (JarFile jar = jc.getJarFile()) {
                        addJarNamespaces(jar, out);
                    }
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            System.err.println("[LANG] cannot scan " + assetsUrl + ": " + e);
        }
    }

    private static void collectFromPathEntry(File entry, Set<String> out) {
        if (entry.isDirectory()) {
            addDirNamespaces(new File(entry, "assets"), out);
        } else if (entry.isFile() && entry.getName().endsWith(".jar")) {
            try (JarFile jar = new JarFile(entry)) {
                addJarNamespaces(jar, out);
            } catch (IOException e) {
                System.err.println("[LANG] cannot scan " + entry + ": " + e);
            }
        }
    }

    private static void addDirNamespaces(File assets, Set<String> out) {
        File[] dirs = assets.listFiles(File::isDirectory);
        if (dirs == null) return;
        for (File d : dirs) if (new File(d, "lang/en_us.json").isFile()) out.add(d.getName());
    }

    private static void addJarNamespaces(JarFile jar, Set<String> out) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")) {
                String ns = name.substring("assets/".length(), name.length() - "/lang/en_us.json".length());
                if (!ns.contains("/")) out.add(ns);
            }
        }
    }

    private static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            loadLanguages();
            t = table;
        }
        return t;
    }

    /** The English text for the key, or null when there is none. */
    private static String lookup(String key) {
        if (key == null) return null;
        String v = table().get(key);
        if (v != null) return v;
        Matcher m = VANILLA_NAME.matcher(key);
        if (m.matches()) {
            class_2960 id = class_2960.method_60656(m.group(2));
            // A made-up name is given only when the registry knows the id; an unregistered one,
            // such as a misspelled block key, still gives null, so callers see it as a missing
            // translation.
            boolean known = m.group(1).equals("block") ? class_7923.field_41175.method_10250(id) : class_7923.field_41178.method_10250(id);
            if (known) return nameFromPath(m.group(2));
        }
        return null;
    }

    private static String nameFromPath(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.toString();
    }

    /** translate: the English text formatted with String.format, the key itself when unknown. */
    public static String method_4662(String key, Object... args) {
        String s = lookup(key);
        if (s == null) s = key;
        try {
            return String.format(s, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + s;
        }
    }

    /** hasTranslation */
    public static boolean method_4663(String key) { return lookup(key) != null; }

    /**
     * How a translatable text reads: %s and %n$s (and, leniently, %d) take the arguments in turn,
     * %% is a percent sign; the key itself when unknown; the unformatted text when the pattern is bad.
     */
    static String translateText(String key, Object[] args) {
        String s = lookup(key);
        if (s == null) return key;
        Matcher m = ARG.matcher(s);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            sb.append(s, last, m.start());
            last = m.end();
            String conv = m.group(2);
            if (conv.equals("%")) {
                sb.append('%');
                continue;
            }
            if (!conv.equals("s") && !conv.equals("d")) return s;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return s;
            sb.append(args[index]);
        }
        sb.append(s.substring(last));
        return sb.toString();
    }
}
