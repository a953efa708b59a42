/*
 * Empty interface handed, with each request, to Scheduler.Request2.proceed.
 */
package net.dallavan;

public interface Task {
}
