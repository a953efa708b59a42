package cn.elvetro.manga.logic;

/**
 * The screen page of the chapter grid that holds a chapter: four columns of square cells, as
 * many rows as the screen height takes.
 */
public class PageCalculator {
    public static int calculate(int index, int screenWidth, int screenHeight, double screenDiagonal) {
        int columns = 4;
        int rows = Math.max(1, screenHeight * columns / Math.max(1, screenWidth));
        return index / (columns * rows);
    }
}
