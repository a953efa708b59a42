// Stand-in for ButterKnife's runtime (com.jakewharton:butterknife, an AAR): the Unbinder interface.
package butterknife;

public interface Unbinder {
    void unbind();

    Unbinder EMPTY = new Unbinder() {
        @Override
        public void unbind() {
        }
    };
}
