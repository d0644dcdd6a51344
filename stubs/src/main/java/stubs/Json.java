// Stand-in for the learning server: a minimal JSON reader and writer (Map, List, String, Long, Double, Boolean, null).
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the JSON grammar, numbers here may carry a leading plus, leading zeros or a bare trailing
 * point, since any run of those characters that Double.valueOf accepts gets through; a whole
 * number past the Long range, such as twenty nines, fails, although JSON sets no limit.
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object value = j.value();
		j.ws();
		if (j.i != text.length())
			throw j.error();
		return value;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private boolean eat(char c) {
		ws();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!eat(c))
			throw error();
	}

	private Object value() {
		ws();
		if (i >= s.length())
			throw error();
		char c = s.charAt(i);
		if (eat('{')) {
			Map<String, Object> map = new LinkedHashMap<>();
			if (eat('}'))
				return map;
			do {
				ws();
				String key = string();
				expect(':');
				map.put(key, value());
			} while (eat(','));
			expect('}');
			return map;
		}
		if (eat('[')) {
			List<Object> list = new ArrayList<>();
			if (eat(']'))
				return list;
			do {
				list.add(value());
			} while (eat(','));
			expect(']');
			return list;
		}
		if (c == '"')
			return string();
		for (String word : new String[] {"true", "false", "null"}) {
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String number = s.substring(start, i);
		try {
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		if (i >= s.length() || s.charAt(i) != '"')
			throw error();
		StringBuilder out = new StringBuilder();
		for (i++; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				i++;
				return out.toString();
			}
			if (c == '\\') {
				c = s.charAt(++i);
				switch (c) {
				case 'n': out.append('\n'); break;
				case 't': out.append('\t'); break;
				case 'r': out.append('\r'); break;
				case 'b': out.append('\b'); break;
				case 'f': out.append('\f'); break;
				case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
				// An escape outside the JSON set is kept as the bare character, so "\x" reads as
				// "x" where JSON rejects it.
				default: out.append(c);
				}
			} else {
				out.append(c);
			}
		}
		throw error();
	}

	static String write(Object v) {
		StringBuilder out = new StringBuilder();
		write(v, out);
		return out.toString();
	}

	private static void write(Object v, StringBuilder out) {
		if (v instanceof Map) {
			out.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				out.append(sep);
				write(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
				sep = ",";
			}
			out.append('}');
		} else if (v instanceof List) {
			out.append('[');
			String sep = "";
			for (Object item : (List<?>) v) {
				out.append(sep);
				write(item, out);
				sep = ",";
			}
			out.append(']');
		} else if (v instanceof String) {
			out.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		} else {
			out.append(v);
		}
	}
}
