// Stand-in for the vivo push SDK (com.vivo.push): push is never supported here, nothing registers or is delivered.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
