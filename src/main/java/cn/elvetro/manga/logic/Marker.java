package cn.elvetro.manga.logic;

/**
 * Package-private interface with no members.
 */
interface Marker {
}
