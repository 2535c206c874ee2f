/*
 * Stand-in for the Wearable DataEventBuffer (see Wearable): the events of one delivery.
 */
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Iterator;

public class DataEventBuffer implements Iterable<DataEvent> {

    private final DataEvent event;

    DataEventBuffer(DataEvent event) {
        this.event = event;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.singletonList(event).iterator();
    }
}
