/*
 * Lets Lua scripts run another cached script by name: execute reads the cached text named by the
 * argument at stack index 2 and runs it in the same Lua state, returning no values to Lua.
 */
package app.support2;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

class LuaRequireFunction extends JavaFunction {

    /**
     * JavaLuaFunction Constructor
     *
     * @param L
     *            Lua State
     */
    public LuaRequireFunction(LuaState L) {
        super(L);
    }

    @Override
    public int execute() throws LuaException {
        LuaObject jfilting = getParam(2);

        if (jfilting != null) {
            String ifilting = FileUtil.readCachedText(jfilting.getString());
            L.LdoString(ifilting);
        }

        return 0;
    }
}
