/*
 * Declares an empty base class with no fields or methods; ReadStoreHolder extends it.
 */
package app.holder;

public class StoreBase {
}
