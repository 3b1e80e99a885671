package unnamed;

/**
 * A dotted version number such as "3.0.12". Versions compare part by part, a missing part
 * counting as 0; the text form joins the parts with '.'.
 */
public final class SdkVersion implements Comparable<SdkVersion> {
	private final int[] parts;

	public SdkVersion(String version) {
		String[] fields = version.trim().split("\\.");
		parts = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			parts[i] = Integer.parseInt(fields[i].trim());
		}
	}

	@Override
	public final int compareTo(SdkVersion other) {
		int length = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < length; i++) {
			int mine = i < parts.length ? parts[i] : 0;
			int theirs = i < other.parts.length ? other.parts[i] : 0;
			if (mine != theirs) {
				return mine < theirs ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
