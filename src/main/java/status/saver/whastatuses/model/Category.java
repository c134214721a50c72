/*
 * A plain Firestore bean for a category; the id is kept beside the name so that saving can tell a
 * new category from one being renamed.
 */
package status.saver.whastatuses.model;

/**
 * A document of the "categories" collection. Firestore maps it through the no-argument
 * constructor and the getters and setters.
 */
public class Category {
    private String id;
    private String name;

    public Category() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
