/*
 * Integration tests of the generic DAO support, mostly through itemDao. They cover property
 * queries and their errors, batch insert, delete-all and list refresh, saveOrUpdate, lazy loading
 * with and without an open-session-in-view template, DAOs looked up or generated per type
 * including a secured registry, and ItemDao's validators and default filter. Items made with the
 * helper go straight through itemDao, and their parent matters for that filter.
 */
package fi.ri.gelatine.core.dao.support;

import fi.ri.gelatine.core.dao.IdentifiableDao;
import fi.ri.gelatine.core.dao.NoSuchPropertyException;
import fi.ri.gelatine.core.domain.NoSuchIdentifiableException;
import fi.ri.gelatine.core.domain.ValidationException;
import fi.ri.gelatine.core.domain.support.NonHashableIdentifiable;
import fi.ri.gelatine.core.example.Item;
import fi.ri.gelatine.core.hibernate.OpenSessionInViewCallback;
import fi.ri.gelatine.core.hibernate.OpenSessionInViewTemplate;
import fi.ri.gelatine.core.junit.SpringHibernateIntegrationTestCase;
import fi.ri.gelatine.core.service.IdentifiableService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.sf.acegisecurity.AuthenticationCredentialsNotFoundException;

import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class IdentifiableDaoSupportTest extends SpringHibernateIntegrationTestCase {

    protected IdentifiableDao<Item> itemDao;
    protected IdentifiableDaos identifiableDaos;
    protected IdentifiableDaos securedIdentifiableDaos;
    protected IdentifiableService identifiableService;
    protected SessionFactory sessionFactory;

    /**
     * Stores an item with the given name and parent through itemDao, not through the service.
     */
    private Item create(String name, Item parent) {
        Item item = new Item(name);
        item.setParent(parent);
        return itemDao.create(item);
    }

    public void testQueries() {
        Item a = create("a", null);
        create("b", null);
        create("b", null);

        // Three items are stored, two of them named "b".
        assertEquals(3, itemDao.findAll().size());
        assertEquals(2, itemDao.findByProperty("name", "b").size());
        assertEquals(a, itemDao.findUniqueByProperty("name", "a"));
        try {
            // No match throws NoSuchIdentifiableException, while two matches throw
            // IllegalStateException, so "none" and "many" can be told apart.
            itemDao.findUniqueByProperty("name", "c");
            fail();
        } catch (NoSuchIdentifiableException expected) {
        }
        try {
            itemDao.findUniqueByProperty("name", "b");
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(itemDao.existsHavingProperty("name", "a"));
        assertFalse(itemDao.existsHavingProperty("name", "c"));
        // Names a, b, b give the distinct values a and b; sets are compared so order does not
        // matter.
        assertEquals(new HashSet<Object>(Arrays.asList("a", "b")), new HashSet<Object>(itemDao.findUniqueValues("name")));
        // An example built from a new Item named "a" matches item a alone.
        assertEquals(Collections.singletonList(a), itemDao.findByExample(Example.create(new Item("a"))));
    }

    public void testBadPropertyNamesAreNamed() {
        // "a..b" is a malformed path and "colour" is not a property of Item; each of the three
        // query methods must throw NoSuchPropertyException whose message is exactly that name.
        String[] names = { "a..b", "colour" };
        for (String name : names) {
            try {
                itemDao.findByProperty(name, "x");
                fail(name);
            } catch (NoSuchPropertyException e) {
                assertEquals(name, e.getMessage());
            }
            try {
                itemDao.existsHavingProperty(name, "x");
                fail(name);
            } catch (NoSuchPropertyException e) {
                assertEquals(name, e.getMessage());
            }
            try {
                itemDao.findUniqueValues(name);
                fail(name);
            } catch (NoSuchPropertyException e) {
                assertEquals(name, e.getMessage());
            }
        }
    }

    public void testBulkWork() {
        List<Item> items = new ArrayList<Item>();
        for (int i = 0; i < 5; i++) {
            items.add(new Item("batch " + i));
        }
        // All five items are found afterwards, though 2 is passed as the second argument.
        itemDao.batchInsert(items, 2);
        assertEquals(5, itemDao.findAll().size());
        itemDao.deleteAll();
        assertEquals(0, itemDao.findAll().size());

        Item a = create("a", null), b = create("b", null), c = create("c", null);
        identifiableService.delete(b);
        // b was deleted, so refreshing [c, b, a] drops it and keeps the others in the given order,
        // [c, a]; the results are new instances, not the ones passed in.
        List<Item> refreshed = itemDao.refresh(Arrays.asList(c, b, a));
        assertEquals(Arrays.asList(c, a), refreshed);
        assertNotSame(c, refreshed.get(0));
        assertEquals(Arrays.asList(c, a), identifiableService.refresh(Arrays.asList(c, b, a)));
        // An empty list refreshes to an empty list.
        assertEquals(0, identifiableService.refresh(new ArrayList<Item>()).size());
    }

    public void testSaveOrUpdateAndFindForUpdate() {
        // On a new item saveOrUpdate inserts and assigns an id; called again on the same item it
        // updates the stored name.
        Item item = itemDao.saveOrUpdate(new Item("new"));
        assertNotNull(item.getId());
        item.setName("changed");
        itemDao.saveOrUpdate(item);
        assertEquals("changed", identifiableService.refresh(new Item(item.getId())).getName());
        assertEquals("changed", itemDao.findForUpdate(item.getId()).getName());
    }

    public void testLazyAssociationLoads() {
        final Item child = create("child", create("parent", null));
        Item detached = identifiableService.refresh(child);
        // The refreshed copy holds its parent as an uninitialized proxy until initialize loads it.
        assertFalse(Hibernate.isInitialized(detached.getParent()));
        identifiableService.initialize(detached, detached.getParent());
        assertEquals("parent", detached.getParent().getName());

        OpenSessionInViewTemplate template = new OpenSessionInViewTemplate();
        Object name = template.execute(sessionFactory, null, new OpenSessionInViewCallback() {
            public Object execute(Session session) {
                // Inside the template a session is bound to the thread, so the lazy parent can be
                // read within the callback.
                assertTrue(TransactionSynchronizationManager.hasResource(sessionFactory));
                return identifiableService.refresh(child).getParent().getName();
            }
        });
        assertEquals("parent", name);
        // After the callback the binding is gone, and the next check shows this holds when the
        // callback throws too.
        assertFalse(TransactionSynchronizationManager.hasResource(sessionFactory));
        try {
            template.execute(sessionFactory, null, new OpenSessionInViewCallback() {
                public Object execute(Session session) {
                    throw new IllegalStateException();
                }
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertFalse(TransactionSynchronizationManager.hasResource(sessionFactory));

        // An outer caller's session stays bound, open and in its flush mode.
        Session outer = sessionFactory.openSession();
        // Binds a session as an outer caller would; the template must neither close it nor leave
        // its flush mode changed.
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(outer));
        try {
            template.execute(sessionFactory, null, new OpenSessionInViewCallback() {
                public Object execute(Session session) {
                    return null;
                }
            });
            assertTrue(outer.isOpen());
            assertEquals(FlushMode.AUTO, outer.getFlushMode());
        } finally {
            // The test unbinds and closes the outer session itself.
            TransactionSynchronizationManager.unbindResource(sessionFactory);
            outer.close();
        }
    }

    public void testDaosAreFoundOrGenerated() {
        assertSame(itemDao, identifiableDaos.getDao(Item.class));
        // Item has a declared DAO, while NonHashableIdentifiable gets a generated one that is
        // kept, so the second lookup returns the same instance.
        IdentifiableDao generated = identifiableDaos.getDao(NonHashableIdentifiable.class);
        assertSame(generated, identifiableDaos.getDao(NonHashableIdentifiable.class));
        NonHashableIdentifiable stored = (NonHashableIdentifiable) generated.create(new NonHashableIdentifiable());
        // refresh needs the session of a transaction
        assertEquals(1, generated.refresh(Collections.singletonList(stored)).size());
        try {
            // String is not an Identifiable and is refused with IllegalArgumentException.
            identifiableDaos.getDao(String.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        try {
            // With no authentication present, the secured registry's DAO for
            // NonHashableIdentifiable throws, while its DAO for Item answers normally and finds
            // nothing.
            securedIdentifiableDaos.getDao(NonHashableIdentifiable.class).findAll();
            fail();
        } catch (AuthenticationCredentialsNotFoundException expected) {
        }
        assertEquals(0, securedIdentifiableDaos.getDao(Item.class).findAll().size());
    }

    public void testValidatorsAndFilter() {
        try {
            // A name of one space is blank to the validator, so the create fails and nothing is
            // stored.
            identifiableService.create(new Item(" "));
            fail();
        } catch (ValidationException expected) {
        }
        assertEquals(0, itemDao.findAll().size());

        Item item = identifiableService.create(new Item("valid"));
        // An empty name fails the update validator, and the stored name stays "valid".
        item.setName("");
        try {
            identifiableService.update(item);
            fail();
        } catch (ValidationException expected) {
        }
        assertEquals("valid", identifiableService.refresh(new Item(item.getId())).getName());

        // The child has a parent, so the topLevel default filter hides it and findAll returns only
        // item.
        create("child", item);
        assertEquals(Collections.singletonList(item), itemDao.findAll());
    }
}
