package cn.elvetro.manga.md.model.values;

/**
 * Holds one string, set only in the constructor and read through getText.
 */
public class TextHolder {
    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
