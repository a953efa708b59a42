// Stand-in for LuaJava (org.keplerproject.luajava, native code): the Lua C API's value stack, as
// called, over a LuaJ (org.luaj:luaj-jse) interpreter that runs the scripts.
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
    public static final int LUA_GLOBALSINDEX = -10002;

    private Globals globals;
    private final List<LuaValue> stack = new ArrayList<>();
    /** Absolute position of stack index 1 in the current call frame. */
    private int base;

    LuaState() {
        globals = new Globals();
        LoadState.install(globals);
        LuaC.install(globals);
    }

    public void openLibs() {
        Globals standard = JsePlatform.standardGlobals();
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = globals.next(key);
            if ((key = next.arg1()).isnil()) {
                break;
            }
            standard.rawset(key, next.arg(2));
        }
        globals = standard;
    }

    /** Lets the state go: its stack and globals are dropped. */
    public void close() {
        stack.clear();
        globals = null;
    }

    public void pushString(String str) {
        stack.add(LuaValue.valueOf(str));
    }

    public void pushJavaFunction(final JavaFunction func) throws LuaException {
        stack.add(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int savedBase = base;
                int savedSize = stack.size();
                base = savedSize;
                stack.add(this);
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int n = func.execute();
                    List<LuaValue> results = new ArrayList<>(stack.subList(stack.size() - n, stack.size()));
                    return LuaValue.varargsOf(results.toArray(new LuaValue[0]));
                } catch (LuaException e) {
                    throw new LuaError(e.getMessage());
                } finally {
                    truncate(savedSize);
                    base = savedBase;
                }
            }
        });
    }

    /** Pops a value and a key and sets table[key] = value; only the globals table is called. */
    public void setTable(int idx) {
        LuaValue value = pop();
        LuaValue key = pop();
        table(idx).set(key, value);
    }

    /** Loads and runs the chunk; returns 0, or 1 with the error message pushed. */
    public int LdoString(String str) {
        try {
            globals.load(str, "chunk").call();
            return 0;
        } catch (LuaError e) {
            stack.add(LuaValue.valueOf(e.getMessage()));
            return 1;
        }
    }

    public void getGlobal(String global) {
        stack.add(globals.get(global));
    }

    /** Calls the function below the nargs arguments on top, leaving nresults results in its place. */
    public void call(int nArgs, int nResults) {
        int funcPos = stack.size() - nArgs - 1;
        LuaValue func = stack.get(funcPos);
        LuaValue[] args = stack.subList(funcPos + 1, stack.size()).toArray(new LuaValue[0]);
        truncate(funcPos);
        Varargs results = func.invoke(LuaValue.varargsOf(args));
        int count = nResults < 0 ? results.narg() : nResults;
        for (int i = 1; i <= count; i++) {
            stack.add(results.arg(i));
        }
    }

    public boolean isString(int idx) {
        return get(idx).isstring();
    }

    public String toString(int idx) {
        LuaValue value = get(idx);
        return value.isstring() ? value.tojstring() : null;
    }

    LuaObject getLuaObject(int idx) {
        return new LuaObject(get(idx));
    }

    private LuaValue get(int idx) {
        int pos = idx > 0 ? base + idx - 1 : stack.size() + idx;
        return pos >= base && pos < stack.size() ? stack.get(pos) : LuaValue.NIL;
    }

    private LuaValue table(int idx) {
        return idx == LUA_GLOBALSINDEX ? globals : get(idx);
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    private void truncate(int size) {
        while (stack.size() > size) {
            stack.remove(stack.size() - 1);
        }
    }
}
