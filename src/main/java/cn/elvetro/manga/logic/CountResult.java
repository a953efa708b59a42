/*
 * Response carrying a single count, which defaults to 0.
 */
package cn.elvetro.manga.logic;

public class CountResult extends BaseResponse {
    public int count = 0;
}
