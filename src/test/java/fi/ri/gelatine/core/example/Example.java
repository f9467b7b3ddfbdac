/*
 * Runnable demo: loads the test context, creates the schema and registers an after-commit printer
 * for Item. It then creates two items, renames the first, refreshes both, deletes the second and
 * shows that refreshing the deleted one throws NoSuchIdentifiableException. Each step prints its
 * result, and the printer adds each event it hears after commit; the printer is unregistered at
 * the end.
 */
package fi.ri.gelatine.core.example;

import fi.ri.gelatine.core.dao.event.EventDispatchInstant;
import fi.ri.gelatine.core.dao.event.EventProvider;
import fi.ri.gelatine.core.dao.event.IdentifiableEvent;
import fi.ri.gelatine.core.dao.event.IdentifiableEventListener;
import fi.ri.gelatine.core.domain.NoSuchIdentifiableException;
import fi.ri.gelatine.core.service.IdentifiableService;

import java.util.Arrays;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Creates, updates, refreshes and deletes items through identifiableService, printing each result
 * and each event that an AFTER_COMMIT listener hears.
 */
public class Example {

    public static void main(String[] args) {
        // The next line fetches with "&" the factory bean itself rather than the SessionFactory it
        // produces, so the schema exists before any item is saved.
        ApplicationContext context = new ClassPathXmlApplicationContext("testContext.xml");
        ((LocalSessionFactoryBean) context.getBean("&sessionFactory")).createDatabaseSchema();
        IdentifiableService service = (IdentifiableService) context.getBean("identifiableService");
        EventProvider eventProvider = (EventProvider) context.getBean("eventProvider");

        IdentifiableEventListener<Item> printer = new IdentifiableEventListener<Item>() {
            public void onCreate(IdentifiableEvent<Item> event) {
                // Create events carry the new id on the event, so it is printed next to the item.
                System.out.println("  after commit: created " + event.getIdentifiable() + ", id " + event.getId());
            }

            public void onDelete(IdentifiableEvent<Item> event) {
                System.out.println("  after commit: deleted " + event.getIdentifiable());
            }

            public void onUpdate(IdentifiableEvent<Item> event) {
                System.out.println("  after commit: updated " + event.getIdentifiable());
            }
        };
        eventProvider.registerListener(EventDispatchInstant.AFTER_COMMIT, Item.class, printer);

        Item first = service.create(new Item("first"));
        System.out.println("created " + first);
        Item second = service.create(new Item("second"));
        System.out.println("created " + second);

        first.setName("first, renamed");
        System.out.println("updated " + service.update(first));

        System.out.println("refreshed " + service.refresh(Arrays.asList(first, second)));

        service.delete(second);
        System.out.println("deleted " + second);

        try {
            // second was deleted, so refresh throws and the exception is printed.
            service.refresh(second);
        } catch (NoSuchIdentifiableException e) {
            System.out.println("refreshing the deleted item: " + e);
        }
        // Unregistering leaves the shared provider without this printer.
        eventProvider.unregisterListener(Item.class, printer);
    }
}
