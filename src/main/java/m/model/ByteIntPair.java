/*
 * Immutable pairing of a byte tag with an int value, both public and final.
 */
package m.model;

public final class ByteIntPair {
    public final byte type;
    public final int value;

    public ByteIntPair(byte type, int value) {
        this.type = type;
        this.value = value;
    }
}
