// Stand-in for the OPPO ColorOS push SDK (com.coloros.mcssdk, names as the app uses them): push is never supported here, nothing registers or is delivered.
package com.coloros.mcssdk.h;

// A notification message.
public class b_2 {
}
