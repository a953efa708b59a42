// Stand-in for LuaJava (org.keplerproject.luajava, native code): a reference to a Lua value.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {
    private final LuaValue value;

    LuaObject(LuaValue value) {
        this.value = value;
    }

    public String getString() {
        return value.isstring() ? value.tojstring() : null;
    }
}
