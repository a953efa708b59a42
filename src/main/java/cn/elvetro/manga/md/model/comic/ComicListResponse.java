/*
 * Carries one page of comics together with the server's has-next-page flag.
 */
package cn.elvetro.manga.md.model.comic;

import cn.elvetro.manga.logic.BaseResponse;

/**
 * 漫画列表
 */
public class ComicListResponse extends BaseResponse {
    /**
     * 是否有下一页
     */
    public boolean hasNext;
    public Comic[] comics;
}
