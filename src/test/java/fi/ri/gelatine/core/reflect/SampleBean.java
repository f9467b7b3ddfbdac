/*
 * A plain bean with name, count and active properties, used as input to the reflection and JUnit
 * helper tests. Its three setters are what the setter count in the error report refers to, and its
 * private greet method is reached only through reflection.
 */
package fi.ri.gelatine.core.reflect;

/**
 * A plain bean for the reflection and JUnit support tests.
 */
public class SampleBean {

    private String name;
    private int count;
    private boolean active;

    public SampleBean() {
    }

    public SampleBean(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private String greet(String whom) {
        return name + " greets " + whom;
    }
}
