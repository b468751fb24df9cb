/**
 * Plain mutable holder for a mode, a kind and a count.
 */
public final class Attributes {
    public byte mode;
    public byte kind;
    public short count;

    public Attributes() {
    }
}
