/*
 * A BaseResponse subtype with no fields of its own.
 */
package cn.elvetro.manga.logic;

public class SimpleResponse extends BaseResponse {
}
