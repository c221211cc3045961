package com.norvaria.createcoolingfan.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the factor file: a JSON object mapping processing type ids to factors,
 * annotated with line comments.
 *
 * New entries are appended to the existing text so that its lines and comments stay as they are.
 * Files are written through a temporary file, forced to disk and then moved over the target.
 *
 * Uses only java.base and Gson.
 */
public final class FactorFile {

    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the generic type, so Gson builds a LinkedHashMap that keeps the file's
     * key order.
     */
    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, Double>>() {
    }.getType();

    private static final String BUILTIN_GROUP = "  // ---- Create 内置处理类型 ----\n";
    private static final String OTHER_GROUP = "  // ---- 其它模组注册的处理类型 ----\n";

    private FactorFile() {
    }

    /** Parses the factor map with Gson; returns an empty map when there is nothing to parse. */
    public static LinkedHashMap<String, Double> parse(String content) {
        // Gson returns null for empty or blank content, and that case becomes an empty map.
        LinkedHashMap<String, Double> values = GSON.fromJson(content, MAP_TYPE);
        return values != null ? values : new LinkedHashMap<>();
    }

    /**
     * Returns {@code true} when the text contains {@code //} or a block comment opener outside of strings.
     */
    public static boolean hasComments(String content) {
        boolean inString = false;
        boolean escaped = false;
        // The loop stops one short of the end because a comment opener is two characters and the
        // second is read with charAt(i + 1).
        for (int i = 0; i < content.length() - 1; i++) {
            char ch = content.charAt(i);
            if (inString) {
                // The character after a backslash is skipped, so an escaped quote does not end the
                // string.
                if (escaped) {
                    escaped = false;
                } else if (ch == '\\') {
                    escaped = true;
                } else if (ch == '"') {
                    inString = false;
                }
            } else if (ch == '"') {
                inString = true;
            } else if (ch == '/' && (content.charAt(i + 1) == '/' || content.charAt(i + 1) == '*')) {
                return true;
            }
        }
        return false;
    }

    /** Builds a fresh file with all entries, known types first, grouped under built-in and other headings. */
    public static String buildTemplate(LinkedHashMap<String, Double> values,
                                       Map<String, String> knownLabels,
                                       String intro) {
        List<String> known = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        for (String id : values.keySet()) {
            (knownLabels.containsKey(id) ? known : unknown).add(id);
        }
        // Known ids come first, then unknown ones, each group in the map's own order.
        List<String> ordered = new ArrayList<>(known);
        ordered.addAll(unknown);

        StringBuilder sb = new StringBuilder();
        sb.append("{\n").append(intro);
        for (int i = 0; i < ordered.size(); i++) {
            // With no known ids the list starts directly under the other heading, and the built-in
            // heading is left out.
            if (i == 0) {
                sb.append('\n').append(known.isEmpty() ? OTHER_GROUP : BUILTIN_GROUP);
            } else if (i == known.size()) {
                sb.append('\n').append(OTHER_GROUP);
            }
            String id = ordered.get(i);
            // Only the final entry leaves out its trailing comma.
            appendEntry(sb, id, values.get(id), knownLabels.get(id), i == ordered.size() - 1);
        }
        // The other heading is written even with no unknown ids, followed by a note, so entries
        // appended later fall under it.
        if (unknown.isEmpty()) {
            sb.append('\n').append(OTHER_GROUP)
                    .append("  // 有其它模组注册了风扇处理类型时，模组会自动把条目追加到下面\n");
        }
        sb.append("}\n");
        return sb.toString();
    }

    /** Appends the given entries before the closing brace, keeping the existing text and comments. */
    public static String appendEntries(String original, LinkedHashMap<String, Double> entries,
                                       Map<String, String> knownLabels) {
        if (entries.isEmpty()) {
            return original;
        }
        // The last '}' is taken as the object's closing brace, and everything from it on is kept
        // after the new entries.
        int close = original.lastIndexOf('}');
        if (close < 0) {
            throw new IllegalArgumentException("factor file has no closing brace");
        }
        String before = original.substring(0, close);
        String after = original.substring(close);

        List<Map.Entry<String, Double>> added = new ArrayList<>(entries.entrySet());
        StringBuilder append = new StringBuilder();
        for (int i = 0; i < added.size(); i++) {
            Map.Entry<String, Double> e = added.get(i);
            // Each appended entry gets a blank line and a marker comment of its own.
            append.append('\n').append("  // 自动补充：该处理类型此前不在配置中，取的是默认系数\n");
            appendEntry(append, e.getKey(), e.getValue(), knownLabels.get(e.getKey()), i == added.size() - 1);
        }

        StringBuilder result = new StringBuilder(before);
        // An object with no members requires no separator
        if (!parse(original).isEmpty()) {
            if (lastLineIsComment(before)) {
                result.append(",\n"); // After a comment line the comma goes on a line of its own
            } else {
                // Otherwise the comma goes right after the last value and before any trailing line
                // comment, so `"a": 1   // x` becomes `"a": 1,   // x`.
                int insertAt = lastValueEnd(before);
                result.insert(insertAt, ',');
            }
        }
        result.append(append).append(after);
        return result.toString();
    }

    public static void writeAtomically(Path file, String content) throws IOException {
        Path target = file.toAbsolutePath();
        Path dir = target.getParent();
        if (dir != null) {
            Files.createDirectories(dir);
        }
        // The temporary file is created in the target's own directory, so the final move stays on
        // one file system and can be atomic.
        Path tmp = Files.createTempFile(dir, target.getFileName().toString(), ".tmp");
        try (FileChannel ch = FileChannel.open(tmp, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
            ByteBuffer buf = ByteBuffer.wrap(content.getBytes(StandardCharsets.UTF_8));
            // FileChannel.write may write fewer bytes than remain, so it loops until the buffer is
            // drained.
            while (buf.hasRemaining()) {
                ch.write(buf);
            }
            // force(true) flushes data and metadata before the move, so the renamed file does not
            // turn out empty after a crash.
            ch.force(true);
        }
        // The current version is saved as .bak before it is replaced
        if (Files.exists(target)) {
            try {
                Files.copy(target, target.resolveSibling(target.getFileName() + ".bak"),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
                // Backup is best-effort; it should not prevent the configuration from being written
            }
        }
        try {
            // Where the file system cannot move atomically, this falls back to a plain replacing
            // move.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The label is written after the comma, so the line comment never swallows the separator.
     */
    private static void appendEntry(StringBuilder sb, String id, Double value, String label, boolean last) {
        sb.append("  \"").append(id).append("\": ").append(format(value));
        if (!last) {
            sb.append(',');
        }
        if (label != null) {
            sb.append("   // ").append(label);
        }
        sb.append('\n');
    }

    /**
     * Returns the offset just after the last value in {@code before}, skipping trailing whitespace
     * and a trailing line comment on the last line.
     */
    private static int lastValueEnd(String before) {
        int i = before.length();
        while (i > 0 && Character.isWhitespace(before.charAt(i - 1))) {
            i--;
        }
        int lineStart = before.lastIndexOf('\n', i - 1) + 1; // 0 when there is no earlier line
        int commentStart = lineCommentStart(before, lineStart, i);
        if (commentStart >= 0) {
            i = commentStart;
            // Whitespace between the value and the comment is dropped too, so the comma attaches
            // directly to the value.
            while (i > lineStart && Character.isWhitespace(before.charAt(i - 1))) {
                i--;
            }
        }
        return i;
    }

    /** Offset of a '//' comment in [from, to) outside strings and block comments, or {@code -1}. */
    private static int lineCommentStart(String s, int from, int to) {
        boolean inString = false;
        boolean escaped = false;
        boolean inBlock = false;
        for (int i = from; i < to; i++) {
            char ch = s.charAt(i);
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (ch == '\\') {
                    escaped = true;
                } else if (ch == '"') {
                    inString = false;
                }
            } else if (inBlock) {
                // A block comment that closes on the same line is skipped, and both closing
                // characters are consumed.
                if (ch == '*' && i + 1 < to && s.charAt(i + 1) == '/') {
                    inBlock = false;
                    i++;
                }
            } else if (ch == '"') {
                inString = true;
            } else if (ch == '/' && i + 1 < to) {
                char next = s.charAt(i + 1);
                if (next == '/') {
                    return i;
                }
                if (next == '*') {
                    inBlock = true;
                    i++;
                }
            }
        }
        return -1;
    }

    /** Whether the last non-blank line of {@code before} is a comment line. */
    private static boolean lastLineIsComment(String before) {
        int i = before.length();
        while (i > 0 && Character.isWhitespace(before.charAt(i - 1))) {
            i--;
        }
        if (i == 0) {
            return false;
        }
        int lineStart = before.lastIndexOf('\n', i - 1) + 1;
        String line = before.substring(lineStart, i).trim();
        // A line starting with '*' counts as the middle of a block comment.
        return line.startsWith("//") || line.startsWith("/*") || line.startsWith("*");
    }

    private static String format(Double value) {
        // JSON has no NaN or Infinity, so missing or non-finite values are written as 0.5.
        if (value == null || !Double.isFinite(value)) {
            return "0.5";
        }
        // Whole numbers up to 2^53 in magnitude print without ".0", so 2.0 becomes "2". Larger
        // ones use Double.toString, for example "1.0E16".
        if (value == Math.rint(value) && Math.abs(value) <= 9.007199254740992E15) {
            return Long.toString(value.longValue());
        }
        return Double.toString(value);
    }
}
