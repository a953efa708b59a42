package cn.elvetro.manga.md.model.item;

/**
 * One seat of a venue area: its position x, y in the seat grid, row and col as printed on the
 * ticket, price in fen and sale status.
 */
public class SeatInfo {
    public int id;
    public String name;
    public int price;
    public int x;
    public int y;
    public String row;
    public String col;
    public int status;
}
