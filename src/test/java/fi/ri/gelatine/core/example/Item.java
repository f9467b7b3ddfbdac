/*
 * Entity used by the tests and the demo, with a name, an optional parent Item and an
 * IdentifiableReference; equality and hash code come from HashableIdentifiable, by class and id.
 */
package fi.ri.gelatine.core.example;

import fi.ri.gelatine.core.domain.IdentifiableReference;
import fi.ri.gelatine.core.domain.support.HashableIdentifiable;

import java.io.Serializable;

/**
 * The test and example entity.
 */
public class Item extends HashableIdentifiable {

    private String name;
    private Item parent;
    private IdentifiableReference reference;

    public Item() {
    }

    /**
     * An item holding only an id; the tests pass such items to refresh to read stored state.
     */
    public Item(Serializable id) {
        super(id);
    }

    public Item(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Item getParent() {
        return parent;
    }

    public void setParent(Item parent) {
        this.parent = parent;
    }

    public IdentifiableReference getReference() {
        return reference;
    }

    public void setReference(IdentifiableReference reference) {
        this.reference = reference;
    }

    /**
     * Prints, for example, "Item 42 'a'", with null for an unset id or name.
     */
    public String toString() {
        return "Item " + getId() + " '" + name + "'";
    }
}
