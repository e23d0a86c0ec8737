/*
 * Lists three horizontal alignments; the constructor discards each constant's int.
 */
package gertec;

public enum Alignment {
    LEFT(0),
    CENTER(1),
    RIGHT(2);

    Alignment(int value) {}
}
