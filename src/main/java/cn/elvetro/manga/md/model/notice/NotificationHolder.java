/*
 * Response model that adds a sender preview to the fields inherited from BaseResponse.
 */
package cn.elvetro.manga.md.model.notice;

import cn.elvetro.manga.logic.BaseResponse;

public class NotificationHolder extends BaseResponse {
    public PreviewInfo sender;
}
