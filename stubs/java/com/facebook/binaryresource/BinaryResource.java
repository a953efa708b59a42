// Stand-in for Fresco (com.facebook.fresco, AARs): a cached resource.
package com.facebook.binaryresource;

public interface BinaryResource {
    long size();
}
