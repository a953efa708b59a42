// Stand-in for the Huawei HMS push SDK (com.huawei.hms): there are no Huawei mobile services here, so nothing connects, registers or is delivered.
package com.huawei.hms.api;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
