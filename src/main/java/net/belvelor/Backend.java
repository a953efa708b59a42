/*
 * Empty interface that types the backend instance BackendInitializer creates and keeps.
 */
package net.belvelor;

public interface Backend {
}
