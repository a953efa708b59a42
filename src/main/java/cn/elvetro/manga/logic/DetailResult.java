/*
 * Response carrying one item's name and cover.
 */
package cn.elvetro.manga.logic;

public class DetailResult extends BaseResponse {

    public String name;
    /**
     * 封面
     */
    public String cover;

}
