// Stand-in for Minecraft's net.minecraft.nbt.TagParser: reads SNBT text back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final CommandExceptionType SYNTAX = new CommandExceptionType() {};
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final String s;
    private int pos;

    public TagParser(String s) { this.s = s; }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readStruct();
        p.skipWs();
        if (p.pos < p.s.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String msg) {
        return new CommandSyntaxException(SYNTAX, new LiteralMessage(msg), s, pos);
    }

    private void skipWs() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private boolean peekIs(char c) {
        skipWs();
        return pos < s.length() && s.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!peekIs(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readString() throws CommandSyntaxException {
        skipWs();
        if (pos >= s.length()) throw error("Expected value");
        char q = s.charAt(pos);
        if (q == '"' || q == '\'') {
            pos++;
            StringBuilder b = new StringBuilder();
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == q) return b.toString();
                if (c == '\\') {
                    if (pos >= s.length()) break;
                    c = s.charAt(pos++);
                    if (c != q && c != '\\') throw error("Invalid escape sequence '" + c + "' in quoted string");
                }
                b.append(c);
            }
            throw error("Unclosed quoted string");
        }
        int start = pos;
        while (pos < s.length() && unquotedChar(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    public Tag readValue() throws CommandSyntaxException {
        skipWs();
        if (pos >= s.length()) throw error("Expected value");
        char c = s.charAt(pos);
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(readString());
        String v = readString();
        if (v.isEmpty()) throw error("Expected value");
        return typed(v);
    }

    private static Tag typed(String v) {
        try {
            String n = v.substring(0, v.length() - 1);
            if (FLOAT.matcher(v).matches()) return FloatTag.valueOf(Float.parseFloat(n));
            if (BYTE.matcher(v).matches()) return ByteTag.valueOf(Byte.parseByte(n));
            if (LONG.matcher(v).matches()) return LongTag.valueOf(Long.parseLong(n));
            if (SHORT.matcher(v).matches()) return ShortTag.valueOf(Short.parseShort(n));
            if (INT.matcher(v).matches()) return IntTag.valueOf(Integer.parseInt(v));
            if (DOUBLE.matcher(v).matches()) return DoubleTag.valueOf(Double.parseDouble(n));
            if (DOUBLE_NS.matcher(v).matches()) return DoubleTag.valueOf(Double.parseDouble(v));
            if (v.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
            if (v.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        } catch (NumberFormatException ignored) {
        }
        return StringTag.valueOf(v);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!peekIs('}')) {
            int start = pos;
            String key = readString();
            if (key.isEmpty()) {
                pos = start;
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!peekIs(',')) break;
            pos++;
        }
        expect('}');
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        skipWs();
        // Only the I; int-array form is parsed here. Minecraft also parses B; byte arrays and L;
        // long arrays, which this stub rejects with a syntax error.
        if (s.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> ints = new ArrayList<>();
            while (!peekIs(']')) {
                if (!(readValue() instanceof IntTag t)) throw error("Invalid array element type");
                ints.add(t.getAsInt());
                if (!peekIs(',')) break;
                pos++;
            }
            expect(']');
            return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        while (!peekIs(']')) {
            int start = pos;
            Tag t = readValue();
            if (!list.isEmpty() && list.getElementType() != t.getId()) {
                pos = start;
                throw error("Can't insert " + t.getId() + " into list of " + list.getElementType());
            }
            list.add(t);
            if (!peekIs(',')) break;
            pos++;
        }
        expect(']');
        return list;
    }
}
