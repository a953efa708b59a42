/*
 * Runs a cached Lua script as a text filter: each call builds a new Lua state, exposes
 * ext_require, runs the script and passes the input to its global main.
 */
package app.support2;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

// 执行lua的接口
public class LuaRunner {
    public String applyLuaFilter(String src, int id) {
        if (id == 0)
            return src;

        // The script name is "h" followed by the id, so id 7 reads "h7"; any Lua or Java error
        // makes the method return an empty string.
        String lua = FileUtil.readCachedText(String.format("h%d", id));

        if (lua.equals(""))
            return "";

        LuaState L = null;
        try {
            L = LuaStateFactory.newLuaState();
            L.openLibs();
            L.pushString("ext_require");
            L.pushJavaFunction(new LuaRequireFunction(L));
            L.setTable(LuaState.LUA_GLOBALSINDEX);
            L.LdoString(lua);

            L.getGlobal("main");
            L.pushString(src);
            L.call(1, 1);

            if (L.isString(-1)) {
                return L.toString(-1);
            }

        } catch (Throwable ignore) {
        } finally {
            if (L != null)
                L.close();
        }

        return "";
    }
}
