/*
 * Carries a list of FeedbackMessage items on a BaseResponse, starting as an empty ArrayList rather
 * than null.
 */
package cn.elvetro.manga.md.model.shelf;

import cn.elvetro.manga.logic.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ItemListModel extends BaseResponse{
    public List<FeedbackMessage> items = new ArrayList<>();
}
