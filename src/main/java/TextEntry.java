/**
 * Mutable holder pairing a name and a value string with a count.
 */
public class TextEntry {
    public String name;
    public String value;
    public int count;

    public TextEntry() {
    }
}
