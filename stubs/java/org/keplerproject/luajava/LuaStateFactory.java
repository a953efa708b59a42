// Stand-in for LuaJava (org.keplerproject.luajava, native code): creates Lua states, which run
// through LuaJ (org.luaj:luaj-jse).
package org.keplerproject.luajava;

public final class LuaStateFactory {
    private LuaStateFactory() {
    }

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
