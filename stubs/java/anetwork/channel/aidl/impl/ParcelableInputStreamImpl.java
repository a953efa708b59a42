// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl.impl;

import anetwork.channel.aidl.ParcelableInputStream;

import java.io.ByteArrayInputStream;

// A response body read through the binder stub, from the bytes held in memory.
public class ParcelableInputStreamImpl extends ParcelableInputStream.ParcelableInputStreamStub {
    private final byte[] data;
    private final ByteArrayInputStream in;

    public ParcelableInputStreamImpl(byte[] data) {
        this.data = data;
        this.in = new ByteArrayInputStream(data);
    }

    public int available() {
        return in.available();
    }

    public void close() {
        in.skip(data.length);
    }

    public int readByte() {
        return in.read();
    }

    @Override
    public int read(byte[] buffer) {
        return in.read(buffer, 0, buffer.length);
    }

    public long skip(int count) {
        return in.skip(count);
    }

    public int length() {
        return data.length;
    }
}
