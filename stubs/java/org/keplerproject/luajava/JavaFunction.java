// Stand-in for LuaJava (org.keplerproject.luajava, native code): a Java function callable from
// Lua. While execute() runs, parameter 1 is the function itself and the call's arguments follow;
// execute() returns how many values it pushed as results.
package org.keplerproject.luajava;

public abstract class JavaFunction {
    protected LuaState L;

    public JavaFunction(LuaState L) {
        this.L = L;
    }

    public abstract int execute() throws LuaException;

    public LuaObject getParam(int idx) {
        return L.getLuaObject(idx);
    }
}
