// Stand-in for LuaJava (org.keplerproject.luajava, native code): the error a Lua call raises.
package org.keplerproject.luajava;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
