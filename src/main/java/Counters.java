/**
 * Holds six integer counters as package-visible fields, with no behaviour of its own.
 */
public class Counters {
    int total;
    int rate;
    int abortCount;
    int areaCount;
    int minCount;
    int maxCount;
}
