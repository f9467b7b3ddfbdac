/*
 * Hibernate listener that, for each pre-insert, pre-update, pre-load, post-insert and post-update
 * call, appends "name:event" to one static list shared by every instance. The list is static and
 * never cleared here, so tests must clear it before use; since HibernateListenersTest's EventLog
 * writes into it too, chain calls and provider events land in one ordered record.
 */
package fi.ri.gelatine.core.dao.event.hibernate;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;
import org.hibernate.event.PreInsertEvent;
import org.hibernate.event.PreInsertEventListener;
import org.hibernate.event.PreLoadEvent;
import org.hibernate.event.PreLoadEventListener;
import org.hibernate.event.PreUpdateEvent;
import org.hibernate.event.PreUpdateEventListener;

/**
 * A member of the test context's listener chains: records each call as "name:event" and asks to
 * veto every insert and update.
 */
public class RecordingListener implements PreInsertEventListener, PreUpdateEventListener,
        PreLoadEventListener, PostInsertEventListener, PostUpdateEventListener {

    public static final List<String> CALLS = new ArrayList<String>();

    private String name;

    public RecordingListener(String name) {
        this.name = name;
    }

    public boolean onPreInsert(PreInsertEvent event) {
        CALLS.add(name + ":pre-insert");
        // In Hibernate a true result from onPreInsert or onPreUpdate signals a veto; the tests
        // check whether the chain still stores the entity.
        return true;
    }

    public boolean onPreUpdate(PreUpdateEvent event) {
        CALLS.add(name + ":pre-update");
        return true;
    }

    public void onPreLoad(PreLoadEvent event) {
        CALLS.add(name + ":pre-load");
    }

    public void onPostInsert(PostInsertEvent event) {
        CALLS.add(name + ":post-insert");
    }

    public void onPostUpdate(PostUpdateEvent event) {
        CALLS.add(name + ":post-update");
    }
}
