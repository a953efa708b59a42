/*
 * Response carrying one message string.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

public class MessageResult extends BaseResponse {
    public String message;
}
