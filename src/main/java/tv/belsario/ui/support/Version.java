/*
 * Parses dot-separated numeric version strings and orders them part by part as integers, so
 * comparison and equality ignore textual differences such as trailing zero parts. isVersionAtLeast
 * wraps construction and comparison for one-off checks.
 */
package tv.belsario.ui.support;

public class Version implements Comparable {

    private String version;

    public Version(String version) throws IllegalArgumentException{
        if(version == null)
            throw new IllegalArgumentException("Version can not be null");
        // Accepts only digits separated by single dots, such as "2.10.1". Empty strings, letters,
        // spaces, and leading or trailing dots are rejected.
        if(!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    public static boolean isVersionAtLeast(String sourceVersionStr, String targetVersionStr)
            throws IllegalArgumentException {
        Version source = new Version(sourceVersionStr);
        Version target = new Version(targetVersionStr);
        return (source.compareVersion(target) >= 0);
    }

    public int compareVersion(Version that){
        // Any version ranks above null.
        if(that == null)
            return 1;
        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = that.getVersion().split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare numerically, so "1.10"
        // beats "1.9" because 10 > 9 at index 1.
        int length = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart)
                return -1;
            if(thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    public final String getVersion() {
        return version;
    }

    @Override public int compareTo(Object that) {
        return this.compareVersion((Version) that);
    }

    @Override public boolean equals(Object that) {
        if(this == that)
            return true;
        if( that == null)
            return false;
        if(this.getClass() != that.getClass())
            return false;
        return this.compareVersion((Version) that) == 0;
    }
}
