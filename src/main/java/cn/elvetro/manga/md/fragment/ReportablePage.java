package cn.elvetro.manga.md.fragment;

/**
 * A page that supplies a report name and its current visibility to ViewDurationTracker.
 */
public interface ReportablePage {
    String getReportName();

    boolean isShown();
}
