// Stand-in for Fresco (com.facebook.fresco, AARs): the priority of a request.
package com.facebook.imagepipeline.common;

public enum Priority {
    LOW, MEDIUM, HIGH
}
