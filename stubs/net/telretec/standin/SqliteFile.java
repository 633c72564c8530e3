/*
 * Part of the stand-in for the app's own backend (see StandInServer): writes a SQLite database
 * file (format 3, as https://www.sqlite.org/fileformat.html describes it) holding a few plain
 * tables, so the server needs no SQLite driver. Each table is a table b-tree: its rows in leaf
 * pages and, when they fill more than one page, an interior root page over them. Rows must fit in
 * a page (no overflow pages); columns are TEXT (String), INTEGER (Long) or REAL (Double) or NULL.
 * The database's user_version is set as given.
 */
package net.telretec.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class SqliteFile {

    private static final int PAGE_SIZE = 4096;
    /**
     * Largest payload kept in a table leaf cell (usable size minus 35).
     */
    private static final int MAX_LOCAL = PAGE_SIZE - 35;

    static class Table {
        final String name;
        final String sql;
        final List<Object[]> rows = new ArrayList<>();

        Table(String name, String sql) {
            this.name = name;
            this.sql = sql;
        }
    }

    /**
     * Leaf cells of one b-tree, grouped by page, with the last rowid of each page.
     */
    private static class Tree {
        final List<List<byte[]>> leaves = new ArrayList<>();
        final List<Long> lastRowids = new ArrayList<>();
        int rootPage;
    }

    static byte[] write(List<Table> tables, int userVersion) {
        List<Tree> trees = new ArrayList<>();
        int nextPage = 2;
        for (Table table : tables) {
            Tree tree = tree(table.rows, 0);
            tree.rootPage = nextPage;
            nextPage += tree.leaves.size() + (tree.leaves.size() > 1 ? 1 : 0);
            trees.add(tree);
        }
        List<Object[]> schema = new ArrayList<>();
        for (int i = 0; i < tables.size(); i++) {
            schema.add(new Object[]{"table", tables.get(i).name, tables.get(i).name,
                    (long) trees.get(i).rootPage, tables.get(i).sql});
        }
        Tree master = tree(schema, 100);
        // The schema is kept as one leaf on page 1. SQLite itself lets the schema grow into a
        // b-tree with page 1 as its interior root, but this writer throws instead.
        if (master.leaves.size() != 1) {
            throw new IllegalArgumentException("The schema must fit in the first page");
        }
        int pageCount = nextPage - 1;
        ByteBuffer file = ByteBuffer.allocate(pageCount * PAGE_SIZE);
        fileHeader(file, pageCount, userVersion);
        leafPage(file, 0, 100, master.leaves.get(0));
        for (Tree tree : trees) {
            int page = tree.rootPage;
            if (tree.leaves.size() > 1) {
                interiorPage(file, page - 1, tree, page + 1);
                page++;
            }
            for (List<byte[]> leaf : tree.leaves) {
                leafPage(file, (page++) - 1, 0, leaf);
            }
        }
        return file.array();
    }

    /**
     * Rows (rowid 1, 2, ...) as leaf cells packed into pages; the first page starts at headerStart.
     */
    private static Tree tree(List<Object[]> rows, int headerStart) {
        Tree tree = new Tree();
        List<byte[]> leaf = new ArrayList<>();
        int used = headerStart + 8;
        long rowid = 0;
        for (Object[] row : rows) {
            rowid++;
            byte[] record = record(row);
            // SQLite would spill a larger payload into overflow pages. This writer has none, so
            // such a row throws.
            if (record.length > MAX_LOCAL) {
                throw new IllegalArgumentException("A row is too large for one page");
            }
            byte[] cell = concat(varint(record.length), varint(rowid), record);
            if (used + 2 + cell.length > PAGE_SIZE) {
                tree.leaves.add(leaf);
                tree.lastRowids.add(rowid - 1);
                leaf = new ArrayList<>();
                used = 8;
            }
            leaf.add(cell);
            used += 2 + cell.length;
        }
        tree.leaves.add(leaf);
        tree.lastRowids.add(rowid);
        return tree;
    }

    private static void fileHeader(ByteBuffer file, int pageCount, int userVersion) {
        file.put(0, "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
        file.putShort(16, (short) PAGE_SIZE);
        file.put(18, (byte) 1);              // file format write version: legacy
        file.put(19, (byte) 1);              // read version
        file.put(20, (byte) 0);              // reserved bytes per page
        file.put(21, (byte) 64);             // max embedded payload fraction
        file.put(22, (byte) 32);             // min embedded payload fraction
        file.put(23, (byte) 32);             // leaf payload fraction
        file.putInt(24, 1);                  // file change counter
        file.putInt(28, pageCount);          // database size in pages
        file.putInt(40, 1);                  // schema cookie
        file.putInt(44, 4);                  // schema format number
        file.putInt(56, 1);                  // text encoding: UTF-8
        file.putInt(60, userVersion);        // user_version
        file.putInt(92, 1);                  // version-valid-for (= change counter)
        // This is a fixed number, since no SQLite library writes the file. SQLite records its own
        // version here.
        file.putInt(96, 3040000);            // SQLite version that wrote it
    }

    /**
     * A table leaf page (flag 13): header, cell pointers, cells from the page's end backwards.
     */
    private static void leafPage(ByteBuffer file, int pageIndex, int headerStart, List<byte[]> cells) {
        int base = pageIndex * PAGE_SIZE;
        int content = PAGE_SIZE;
        for (int i = 0; i < cells.size(); i++) {
            content -= cells.get(i).length;
            file.put(base + content, cells.get(i));
            file.putShort(base + headerStart + 8 + 2 * i, (short) content);
        }
        file.put(base + headerStart, (byte) 13);
        file.putShort(base + headerStart + 3, (short) cells.size());
        file.putShort(base + headerStart + 5, (short) (content == 65536 ? 0 : content));
    }

    /**
     * A table interior page (flag 5) over the tree's leaves, which start at firstLeafPage: one
     * cell (left child, its last rowid) per leaf but the last, which is the right-most pointer.
     */
    private static void interiorPage(ByteBuffer file, int pageIndex, Tree tree, int firstLeafPage) {
        int base = pageIndex * PAGE_SIZE;
        int content = PAGE_SIZE;
        int cells = tree.leaves.size() - 1;
        for (int i = 0; i < cells; i++) {
            byte[] child = ByteBuffer.allocate(4).putInt(firstLeafPage + i).array();
            byte[] cell = concat(child, varint(tree.lastRowids.get(i)));
            content -= cell.length;
            // Only one interior level is built, so this throws where SQLite would add more
            // interior pages above.
            if (12 + 2 * cells > content) {
                throw new IllegalArgumentException("A table is too large for one interior page");
            }
            file.put(base + content, cell);
            file.putShort(base + 12 + 2 * i, (short) content);
        }
        file.put(base, (byte) 5);
        file.putShort(base + 3, (short) cells);
        file.putShort(base + 5, (short) content);
        file.putInt(base + 8, firstLeafPage + cells);
    }

    /**
     * A record: header (its size, then one serial type per column), then the values.
     */
    private static byte[] record(Object[] values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object value : values) {
            if (value == null) {
                types.writeBytes(varint(0));
            } else if (value instanceof String) {
                byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
                types.writeBytes(varint(13 + 2L * text.length));
                body.writeBytes(text);
            } else if (value instanceof Double) {
                types.writeBytes(varint(7));
                body.writeBytes(ByteBuffer.allocate(8).putDouble((Double) value).array());
            } else {
                long number = (Long) value;
                int size = integerSize(number);
                types.writeBytes(varint(number == 0 ? 8 : number == 1 ? 9 : integerType(size)));
                if (number != 0 && number != 1) {
                    for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
                        body.write((int) (number >> shift));
                    }
                }
            }
        }
        int headerSize = types.size() + 1;
        while (varint(headerSize).length + types.size() != headerSize) {
            headerSize = types.size() + varint(headerSize).length;
        }
        return concat(varint(headerSize), types.toByteArray(), body.toByteArray());
    }

    /**
     * Bytes of the smallest two's-complement integer type (1, 2, 3, 4, 6 or 8) holding the value.
     */
    private static int integerSize(long value) {
        for (int size : new int[]{1, 2, 3, 4, 6}) {
            long limit = 1L << (size * 8 - 1);
            if (value >= -limit && value < limit) {
                return size;
            }
        }
        return 8;
    }

    private static int integerType(int size) {
        return size <= 4 ? size : (size == 6 ? 5 : 6);
    }

    /**
     * SQLite's big-endian varint: 7 bits a byte, the high bit set on all but the last; a ninth
     * byte, when needed, holds 8 bits.
     */
    static byte[] varint(long value) {
        if ((value & 0xff00000000000000L) != 0) {
            byte[] bytes = new byte[9];
            bytes[8] = (byte) value;
            value >>>= 8;
            for (int i = 7; i >= 0; i--) {
                bytes[i] = (byte) ((value & 0x7f) | 0x80);
                value >>>= 7;
            }
            return bytes;
        }
        int length = 1;
        while (length < 8 && (value >>> (7 * length)) != 0) {
            length++;
        }
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) ((value & 0x7f) | (i == length - 1 ? 0 : 0x80));
            value >>>= 7;
        }
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
