/*
 * Tests event definition through RuntimeApiImpl.getEvents, which runs a block of Api calls and
 * collects the resulting Event objects into a list. The tests cover three cases: a repeated name
 * keeps only the first definition; CodeController.getThis finds the outer object of an inner
 * instance; and an invalid event name is refused.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.runtime.integrations.CodeController;
import com.jalnetra.backbone.runtime.integrations.RuntimeApiImpl;
import com.jalnetra.backbone.runtime.probes.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDefinitionTest {

    /**
     * This runs before each test, so every definition runs with the runtime already started.
     */
    @Before
    public void startRuntime() {
        RuntimeEvents.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eventDefinedTwiceKeepsTheFirstDefinition() throws Exception {
        List<Event> events = new ArrayList<Event>();
        // The block defines defined_twice twice. Only one Event may come back.
        RuntimeApiImpl.get().getEvents(1L, () -> {
            Api.defineEvent("defined_twice").asEachOccurrenceOf().onApplicationCreate(a -> Api.event("first"));
            Api.defineEvent("defined_twice").asEachOccurrenceOf().onApplicationCreate(a -> Api.event("second"))
                    .onApplicationCreate(a -> Api.event("third"));
        }, events);

        assertEquals(1, events.size());
        // Each hook chains a next one: the first definition holds two hooks, the second three.
        assertEquals(2, events.get(0).getHooks().size());
    }

    @Test
    public void hookOnAnInnerInstanceGetsItsEnclosingObject() {
        // The override refers to EventDefinitionTest.this, so the anonymous object holds the
        // enclosing test instance, and getThis has something to find.
        Object inner = new Object() {
            @Override
            public String toString() {
                return "inside " + EventDefinitionTest.this;
            }
        };
        // The result must be this exact test object.
        assertSame(this, CodeController.getThis(inner, EventDefinitionTest.class));
    }

    @Test
    public void invalidEventNameIsRefused() {
        // The name has capitals, spaces and an exclamation mark. Any RuntimeException thrown while
        // defining it passes the test.
        assertThrows(RuntimeException.class, () -> RuntimeApiImpl.get().getEvents(1L,
                () -> Api.defineEvent("Not a name!"), new ArrayList<Event>()));
    }
}
