/*
 * Bundles a section's summary, detail and control items with the BaseResponse status.
 */
package cn.elvetro.manga.md.model.section;

import cn.elvetro.manga.logic.BaseResponse;

public class SectionResponse extends BaseResponse {
    public SectionSummary summary;
    public SectionDetail detail;
    public ControlItem[] items;
}
