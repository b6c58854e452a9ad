/*
 * Collects resource ids from source text with regular expressions and writes them out as public
 * entries. defined() first gathers every type/name that res declares. Each source file, in path
 * order, then feeds add(), which admits a name only when res defines it and neither that name nor
 * its id was admitted before. byName is a TreeMap, so the XML lists entries sorted by type/name,
 * and taken keeps one name per id, so the first match in path order wins any clash.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build step run by build/aapt.sh before aapt links: the resources that the code names by number keep
 * that number. It reads every int field of the sources that holds a resource id (0x7fTTEEEE, the type TT
 * by aapt's order: 01 anim, 03 array, 05 bool, ... 13 style) and every styleable array with its index
 * fields (their attrs, type 04), and writes a public entry for each that src/main/res defines under that
 * type and name. Anims and attrs are written swapped (see SwapTypes.java), as aapt v1 wants attr first.
 *
 * Usage: java PublicIds.java src/main/java src/main/res out/values/public_ids.xml
 */
public class PublicIds {
    /**
     * Keys are the type byte, bits 16 to 23 of an id; add drops any id whose byte has no entry
     * here, e.g. 0x02, 0x0c, 0x0f, 0x10.
     */
    static final Map<Integer, String> TYPES = Map.ofEntries(
            Map.entry(0x01, "anim"), Map.entry(0x03, "array"), Map.entry(0x04, "attr"), Map.entry(0x05, "bool"),
            Map.entry(0x06, "color"), Map.entry(0x07, "dimen"), Map.entry(0x08, "drawable"), Map.entry(0x09, "font"),
            Map.entry(0x0a, "id"), Map.entry(0x0b, "integer"), Map.entry(0x0d, "layout"), Map.entry(0x0e, "menu"),
            Map.entry(0x11, "raw"), Map.entry(0x12, "string"), Map.entry(0x13, "style"));
    /**
     * Group 2 is the literal as written; decimal ids are ten digits starting with 21 because
     * 0x7f000000 is 2130706432.
     */
    static final Pattern FIELD = Pattern.compile(
            "\\bstatic\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x7[fF][0-9a-fA-F]{6}|21\\d{8})\\s*;");
    /**
     * Matches any static int array with a brace initializer, with or without new int[]; group 2 is
     * the raw element text, split later on commas.
     */
    static final Pattern ARRAY = Pattern.compile(
            "\\bstatic\\s+(?:final\\s+)?int\\s*\\[\\]\\s*(\\w+)\\s*=\\s*(?:new\\s+int\\s*\\[\\]\\s*)?\\{([^}]*)}");
    /**
     * One to three digits only, so it finds the small styleable index fields and never the id
     * fields that FIELD matches.
     */
    static final Pattern INDEX = Pattern.compile("\\bstatic\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(\\d{1,3})\\s*;");
    /**
     * Group 2 is the tag's attribute text, searched later for name and type; tags outside this
     * list add nothing to the defined set.
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string-array|integer-array|string|color|dimen|bool|integer|style|array|attr|item|declare-styleable)\\b([^>]*)>");
    static final Pattern NAME = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
    static final Pattern ITEM_TYPE = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        Set<String> defined = defined(Paths.get(args[1]));
        Map<String, Integer> byName = new TreeMap<>();
        Set<Integer> taken = new HashSet<>();
        List<Path> sources;
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            // Sorting fixes the order of files, so which of two clashing names or ids wins is the
            // same on every run.
            sources = s.filter(p -> p.toString().endsWith(".java") || p.toString().endsWith(".kt")).sorted()
                    .collect(Collectors.toList());
        }
        for (Path p : sources) {
            String src = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            Matcher m = FIELD.matcher(src);
            while (m.find()) add(byName, taken, defined, m.group(1), decode(m.group(2)));
            // Each array match rescans the whole source for index fields named after that array.
            Matcher a = ARRAY.matcher(src);
            while (a.find()) {
                String styleable = a.group(1);
                String[] ids = a.group(2).split(",");
                Matcher i = INDEX.matcher(src);
                while (i.find()) {
                    int index = Integer.parseInt(i.group(2));
                    // Example: array MyView = {0x7f040001, 0x7f040002} and field MyView_color = 1
                    // give attr "color" with id 0x7f040002; an index at or past the array length
                    // is skipped.
                    if (!i.group(1).startsWith(styleable + "_") || index >= ids.length) continue;
                    String attr = i.group(1).substring(styleable.length() + 1);
                    String id = ids[index].trim();
                    // Elements that are not literal app ids, such as named constants, are ignored.
                    if (id.matches("0x7[fF][0-9a-fA-F]{6}|21\\d{8}")) add(byName, taken, defined, attr, decode(id));
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        byName.forEach((key, id) -> {
            int t = (id >> 16) & 0xff;
            // Types 01 and 04 trade places in the written id, e.g. 0x7f010003 becomes 0x7f040003,
            // while the type attribute still comes from the unswapped byte, so that anim is
            // declared with a 0x7f04 id.
            int linked = t == 0x01 ? (id & 0xff00ffff) | 0x040000 : t == 0x04 ? (id & 0xff00ffff) | 0x010000 : id;
            out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n",
                    TYPES.get(t), key.substring(key.indexOf('/') + 1), linked));
        });
        out.append("</resources>\n");
        Path target = Paths.get(args[2]);
        // Creates the output's parent directories, so the output path may point into a folder that
        // does not exist yet.
        Files.createDirectories(target.getParent());
        Files.write(target, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static int decode(String v) {
        // Hex literals are parsed as a long and narrowed to int; anything else is parsed as
        // decimal.
        return v.startsWith("0x") || v.startsWith("0X") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v);
    }

    static void add(Map<String, Integer> byName, Set<Integer> taken, Set<String> defined, String name, int id) {
        String type = TYPES.get((id >> 16) & 0xff);
        // Ids outside package 0x7f, or with a type byte missing from TYPES, are dropped.
        if (type == null || ((id >>> 24) != 0x7f)) return;
        String key = type + "/" + name;
        // style names are dotted in res and use underscores in the code
        String resKey = type.equals("style") ? styleName(defined, name) : key;
        // The id is recorded only when res defines the name, the name has no id yet, and no
        // earlier name holds this id; taken.add runs last, so a rejected name never reserves its
        // id.
        if (resKey == null || !defined.contains(resKey) || byName.containsKey(resKey) || !taken.add(id)) return;
        byName.put(resKey, id);
    }

    static String styleName(Set<String> defined, String name) {
        for (String d : defined) {
            // Example: "style/Theme.App" matches the code name Theme_App, and the dotted res key
            // is returned.
            if (d.startsWith("style/") && d.substring(6).replace('.', '_').equals(name)) return d;
        }
        return null;
    }

    /** type/name of each resource that res defines. */
    static Set<String> defined(Path res) throws IOException {
        Set<String> out = new HashSet<>();
        // A missing res directory yields an empty set, so add rejects every name and only an empty
        // resources element is written.
        if (!Files.isDirectory(res)) return out;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            // The type is the directory name before its first dash, e.g. drawable-hdpi gives
            // drawable.
            String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0];
            String file = f.getFileName().toString();
            if (!type.equals("values")) {
                // The name runs up to the file's first dot, e.g. bg.9.png gives drawable/bg; a
                // name without a dot is kept whole.
                out.add(type + "/" + file.substring(0, file.indexOf('.') < 0 ? file.length() : file.indexOf('.')));
                continue;
            }
            String xml = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            Matcher m = VALUE.matcher(xml);
            while (m.find()) {
                Matcher n = NAME.matcher(m.group(2));
                if (!n.find()) continue;
                String tag = m.group(1);
                // An item takes its kind from its type attribute and is skipped without one.
                if (tag.equals("item")) {
                    Matcher t = ITEM_TYPE.matcher(m.group(2));
                    if (!t.find()) continue;
                    tag = t.group(1);
                } else if (tag.endsWith("array")) {
                    tag = "array";
                } else if (tag.equals("declare-styleable")) {
                    continue;
                }
                out.add(tag + "/" + n.group(1));
            }
        }
        // ids that layouts and menus declare with @+id
        for (Path f : files) {
            // Covers every XML file under res, values files included, since @+id may appear in any
            // of them.
            if (!f.toString().endsWith(".xml")) continue;
            Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            while (m.find()) out.add("id/" + m.group(1));
        }
        return out;
    }
}
