// Stand-in for the B4A JavaObject library (outside code that no registry serves), written from this
// project's callers: calls a public method of the BA's context by reflection.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.BA;

import java.lang.reflect.Method;

public class JavaObject {
    private Object target;

    public void InitializeContext(BA ba) {
        target = ba.context;
    }

    public Object RunMethod(String name, Object[] args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            // Matches by name and argument count only, unlike JavaObject, which also matches
            // argument types.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                return m.invoke(target, args);
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }
}
