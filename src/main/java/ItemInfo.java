/**
 * Item data fields with no behaviour; quantity starts at 1 and every other field at its Java
 * default.
 */
public class ItemInfo {

    public int alertArea;
    public int attackArea;
    public int id;
    public int kind;
    public int level;
    public int minLevel;
    public int quantity = 1;
    public String text;
    public int type;
    public int[] values;
    public String name;
    public boolean flagged;
}
