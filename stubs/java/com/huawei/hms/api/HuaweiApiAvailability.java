// Stand-in for the Huawei HMS push SDK (com.huawei.hms): there are no Huawei mobile services here, so nothing connects, registers or is delivered.
package com.huawei.hms.api;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    // the missing services can't be installed from here
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
