/*
 * Declares no fields or methods, so an instance carries no data.
 */
package cn.elvetro.manga.logic;

public class EmptyBody {
}
