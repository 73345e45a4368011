// Stand-in for the B4A library module dateutils (outside code that no registry serves): the widgets
// only hold a field of its type.
package b4a.example;

public class dateutils {
}
