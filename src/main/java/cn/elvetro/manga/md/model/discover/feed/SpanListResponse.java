/*
 * Wraps an array of Span ranges in a BaseResponse.
 */
package cn.elvetro.manga.md.model.discover.feed;

import cn.elvetro.manga.logic.BaseResponse;

public class SpanListResponse extends BaseResponse {
    public Span[] spans;
}
