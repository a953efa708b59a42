/*
 * Holds one parser run; numericValue stays Integer.MIN_VALUE unless the run is numeric.
 */
package app.cache;

class ParsedToken {
    public int numericValue = Integer.MIN_VALUE;
    public String text = null;
    public int tokenType = -1;

    public ParsedToken() {
    }
}
