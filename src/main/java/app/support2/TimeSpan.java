/*
 * Plain holder for a start and an end time in milliseconds.
 */
package app.support2;

/**
 * 时间段
 */

class TimeSpan {
    long startMillis;
    long endMillis;
}
