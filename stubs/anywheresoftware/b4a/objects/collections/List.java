// Stand-in for the B4A runtime's List (outside code that no registry serves), written from this
// project's callers.
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;

public class List {
    private java.util.List<Object> items;

    public void Initialize() {
        items = new ArrayList<Object>();
    }

    public void Initialize2(List other) {
        items = new ArrayList<Object>(other.items);
    }

    public void Add(Object item) {
        items.add(item);
    }

    public Object Get(int index) {
        return items.get(index);
    }

    public int getSize() {
        return items.size();
    }
}
