/*
 * Rewrites resources.ap_ entry by entry into a temporary zip, patching resources.arsc and binary
 * XML in place through a little-endian ByteBuffer. It then replaces the archive and rewrites the
 * 0x7f01 and 0x7f04 literals in each R.java. Every id patch goes through swap, which exchanges
 * only those two high halves and leaves other ids alone. Chunks are walked by their size fields,
 * and headers are skipped by their own header sizes.
 */
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by build/aapt.sh after aapt has linked: swaps the resource type ids 0x01 and 0x04
 * (attr and anim) of package 0x7f in resources.ap_ (resources.arsc and the compiled XML files) and in
 * the generated R.java files. aapt v1 insists that type 0x01 is attr; the code names anims 0x7f01xxxx
 * and attrs 0x7f04xxxx.
 *
 * Usage: java SwapTypes.java resources.ap_ generated-sources-dir
 */
public class SwapTypes {
    static final int A = 0x7f01, B = 0x7f04;

    /**
     * Example: 0x7f01002a becomes 0x7f04002a, 0x7f04002a becomes 0x7f01002a, and 0x7f020001 comes
     * back unchanged.
     */
    static int swap(int id) {
        int hi = id >>> 16;
        if (hi == A) return (B << 16) | (id & 0xffff);
        if (hi == B) return (A << 16) | (id & 0xffff);
        return id;
    }

    static void swapAt(ByteBuffer b, int pos) {
        b.putInt(pos, swap(b.getInt(pos)));
    }

    /** A Res_value at pos: size(2) res0(1) dataType(1) data(4); references and attribute references are swapped. */
    static void value(ByteBuffer b, int pos) {
        // dataType sits at byte 3; only types 0x01 and 0x02 carry an id in data.
        int type = b.get(pos + 3) & 0xff;
        if (type == 0x01 || type == 0x02) swapAt(b, pos + 4);
    }

    static void arsc(ByteBuffer b) {
        // The table header gives its own size at byte 2 and the total size at byte 4; chunks after
        // it are visited, and only 0x0200 chunks are patched.
        int headerSize = b.getShort(2) & 0xffff, size = b.getInt(4);
        for (int c = headerSize; c < size; ) {
            int type = b.getShort(c) & 0xffff, csize = b.getInt(c + 4);
            if (type == 0x0200) pkg(b, c, csize);
            c += csize;
        }
    }

    static void pkg(ByteBuffer b, int start, int size) {
        int headerSize = b.getShort(start + 2) & 0xffff;
        // The package id sits at byte 8; packages other than 0x7f are left untouched.
        if (b.getInt(start + 8) != 0x7f) return;
        // The type-strings offset follows the 4-byte id and the 256-byte name, and counts from the
        // package start.
        int typeStrings = start + b.getInt(start + 8 + 4 + 256);
        // type names: index 0 is type 1, index 3 is type 4; swap their string offsets
        int poolHeader = b.getShort(typeStrings + 2) & 0xffff;
        // The pool's string count sits at byte 8; entries 0 and 3 must both exist.
        if (b.getInt(typeStrings + 8) < 4) throw new IllegalStateException("fewer than 4 resource types");
        // The offset array follows the pool header at 4 bytes each, so index 3 lies 12 bytes after
        // index 0.
        int o0 = typeStrings + poolHeader, o3 = o0 + 12;
        int s0 = b.getInt(o0), s3 = b.getInt(o3);
        b.putInt(o0, s3);
        b.putInt(o3, s0);
        for (int c = start + headerSize; c < start + size; ) {
            int type = b.getShort(c) & 0xffff, csize = b.getInt(c + 4);
            // Both chunk kinds hold the type id in the byte at offset 8; only ids 1 and 4 are
            // exchanged.
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(c + 8) & 0xff;
                if (id == 1) b.put(c + 8, (byte) 4);
                else if (id == 4) b.put(c + 8, (byte) 1);
            }
            // Only 0x0201 chunks hold entries whose values need patching.
            if (type == 0x0201) typeChunk(b, c);
            c += csize;
        }
    }

    static void typeChunk(ByteBuffer b, int c) {
        int headerSize = b.getShort(c + 2) & 0xffff;
        // entryCount is at 12 and the entries start, relative to the chunk, at 16; the offset
        // table directly follows the chunk header.
        int entryCount = b.getInt(c + 12), entriesStart = c + b.getInt(c + 16);
        for (int i = 0; i < entryCount; i++) {
            int off = b.getInt(c + headerSize + 4 * i);
            // An offset of -1 marks a missing entry.
            if (off == -1) continue;
            int e = entriesStart + off;
            int esize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
            // Flag 0x0001 marks an entry with a parent id at e+8 and a count at e+12, followed by
            // 12-byte maps, each a 4-byte name id then an 8-byte value.
            if ((flags & 0x0001) != 0) {
                swapAt(b, e + 8);
                int count = b.getInt(e + 12);
                for (int m = e + esize, k = 0; k < count; k++, m += 12) {
                    swapAt(b, m);
                    value(b, m + 4);
                }
            } else {
                // A plain entry's value follows right after its header.
                value(b, e + esize);
            }
        }
    }

    static void xml(ByteBuffer b) {
        int headerSize = b.getShort(2) & 0xffff, size = b.getInt(4);
        for (int c = headerSize; c < size; ) {
            int type = b.getShort(c) & 0xffff, chs = b.getShort(c + 2) & 0xffff, csize = b.getInt(c + 4);
            if (type == 0x0180) {
                // Every 4-byte word after this chunk's header is treated as an id.
                for (int p = c + chs; p < c + csize; p += 4) swapAt(b, p);
            } else if (type == 0x0102) {
                int ext = c + chs;
                // attributeStart, attributeSize and attributeCount sit at 8, 10 and 12 of the
                // element extension.
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                // Each attribute's typed value sits 12 bytes into the attribute.
                for (int k = 0; k < attrCount; k++) value(b, ext + attrStart + k * attrSize + 12);
            } else if (type == 0x0104) {
                // This chunk's typed value follows its 4-byte data reference.
                value(b, c + chs + 4);
            }
            c += csize;
        }
    }

    public static void main(String[] args) throws IOException {
        Path ap = Paths.get(args[0]), tmp = Paths.get(args[0] + ".tmp");
        try (ZipFile in = new ZipFile(ap.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) arsc(b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) xml(b);
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // A STORED entry needs size, compressed size and CRC set before putNextEntry, or
                // ZipOutputStream rejects it.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        // Runs after try-with-resources has closed both archives, so the temporary file is
        // complete before it replaces the original.
        Files.move(tmp, ap, StandardCopyOption.REPLACE_EXISTING);
        // Only lowercase hex digits match; example: 0x7f010005 becomes 0x7f040005, and 0x7f040005
        // becomes 0x7f010005.
        Pattern id = Pattern.compile("0x7f0([14])([0-9a-f]{4})");
        List<Path> rs;
        try (Stream<Path> s = Files.walk(Paths.get(args[1]))) {
            rs = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path r : rs) {
            String src = new String(Files.readAllBytes(r), StandardCharsets.UTF_8);
            Matcher m = id.matcher(src);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "4" : "1") + m.group(2));
            m.appendTail(sb);
            Files.write(r, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
