package app.soldania;

/**
 * One row of the sound preview list: the title shown, the file path played, and the theme value
 * that is reported to tracking.
 */
public final class SoundItem {
    private final String name;
    private final String path;
    private final String value;

    public SoundItem(String name, String path, String value) {
        this.name = name;
        this.path = path;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getValue() {
        return value;
    }
}
