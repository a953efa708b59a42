package cn.elvetro.manga.md.model.values;

/**
 * Carries one Kind value, either Comment or Article, which is set in the constructor and read
 * through getKind.
 */
public class TypeHolder {
    private Kind kind;

    public TypeHolder(Kind kind) {
        this.kind = kind;
    }

    public Kind getKind() {
        return this.kind;
    }

    public enum Kind {
        Comment,
        Article
    }
}
