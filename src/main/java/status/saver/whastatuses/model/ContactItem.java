/*
 * An immutable holder for one display name, fixed at construction and without a setter.
 */
package status.saver.whastatuses.model;

/**
 * One entry of a name list, such as a content language.
 */
public class ContactItem {
    private final String name;

    public ContactItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
