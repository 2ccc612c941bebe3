/*
 * Keeps property events as one file per event name and time in a no-backup directory, each holding
 * id, name, time and parameters in DataOutputStream format. put either replaces the earlier values
 * of a name or, when history is kept, trims them to the per-name limit, then writes and returns
 * the event as read back from disk. getAll reads the files back, drops those that fail to parse
 * and sorts them by time.
 */
package com.jalnetra.backbone.runtime.network;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.util.RuntimeLog;
import com.jalnetra.backbone.runtime.util.Storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stores property events as files in the backbone properties directory.
 */
public class AudienceProperties {


  public static PropertyEvent put(String eventId, final String eventName, EventDataImpl eventData, long time) {
    // Without history, an event older than any stored one of the same name is dropped; otherwise
    // every stored one is deleted so only the newest remains.
    if (! eventData.keepPropertyHistory) {
      List<PropertyEvent> allOtherProperties = getAll(eventName);
      for (PropertyEvent allOtherProperty : allOtherProperties) {
        if (allOtherProperty.time > time) {
          return null;
        }
      }
      for (PropertyEvent allOtherProperty : allOtherProperties) {
        getFile(allOtherProperty).delete();
      }
    } else {
      List<PropertyEvent> allProperties = getAll(eventName);
      // Deletes the oldest entries so that at most PROPERTY_MAX_COUNT_PER_SESSION remain after the
      // write; with 100 stored it deletes one, with 105 it deletes six.
      if (allProperties.size() >= DataLimits.PROPERTY_MAX_COUNT_PER_SESSION) {
        for (PropertyEvent property : allProperties.subList(0, allProperties.size() - DataLimits.PROPERTY_MAX_COUNT_PER_SESSION + 1)) {
          getFile(property).delete();
        }
      }
    }
    // The deletions above have already run even when the event is not a property and nothing gets
    // written.
    if (eventData.isProperty) {
      try {
        PropertyEvent propertyEvent = new PropertyEvent(eventId, eventName, eventData, time);

        // An event with the same name and time maps to the same file and overwrites it; reading it
        // back returns the parameters as stored, or null if the file does not parse.
        serialize(propertyEvent, getFile(propertyEvent));
        return deserialize(getFile(propertyEvent));
      } catch (Throwable fallback) {
        RuntimeLog.wtf("Property error", fallback);
        return null;
      }
    }
    return null;
  }

  public static List<PropertyEvent> getAll() {
    return getAll(null);
  }

  private static List<PropertyEvent> getAll(final String eventName) {
    List<PropertyEvent> r = new ArrayList<PropertyEvent>();
    File[] list = getPropertiesDir().listFiles();
    if (list == null) return r;
    for (File file : list) {
      // The name prefix is only a quick filter on file names; "ab_1.ser" also starts with "a", so
      // the parsed eventName is compared exactly below.
      if (file.getName().endsWith(".ser") && (eventName == null || file.getName().startsWith(eventName))) {
        PropertyEvent deserialized = deserialize(file);
        if (deserialized != null &&
            (eventName == null || deserialized.eventName.equals(eventName)))
          r.add(deserialized);
      }
    }
    Collections.sort(r, new Comparator<PropertyEvent>() {
      @Override
      public int compare(PropertyEvent propertyEvent, PropertyEvent propertyEvent1) {
        // Sorts oldest first; taking the signum of the long difference keeps the int cast from
        // overflowing when times are far apart.
        return (int) Math.signum(propertyEvent.time - propertyEvent1.time);
      }
    });
    return r;
  }

  private static File getFile(PropertyEvent propertyEvent) {
    return new File(getPropertiesDir(),
        propertyEvent.eventName
            + "_" + propertyEvent.time
            + ".ser");
  }

  private static void serialize(PropertyEvent propertyEvent, File propertyEventFile) throws IOException {
    DataOutputStream dos = new DataOutputStream(new FileOutputStream(propertyEventFile));
    try {
      // writeUTF throws on a null id or name, which put catches and turns into a null result.
      dos.writeUTF(propertyEvent.eventId);
      dos.writeUTF(propertyEvent.eventName);
      dos.writeLong(propertyEvent.time);
      propertyEvent.params.writeTo(dos);
    } finally {
      dos.close();
    }
  }

  private static PropertyEvent deserialize(File propertyEventFile) {
    try {
      DataInputStream dis = new DataInputStream(new FileInputStream(propertyEventFile));
      try {
        String eventId = dis.readUTF();
        String eventName = dis.readUTF();
        long time = dis.readLong();
        // Reads in the same order serialize writes; the EventDataImpl constructor consumes the
        // remaining parameter part.
        EventDataImpl params = new EventDataImpl(dis);
        return new PropertyEvent(eventId, eventName, params, time);
      } finally {
        dis.close();
      }
    } catch (Throwable fallback) {
      RuntimeLog.wtf("Property error", fallback);
      return null;
    }
  }

  private static File getPropertiesDir() {
    return Storage.getBackboneNoBackupFilesSubDirectory(RT.getApplication(), "properties");
  }

  public static class PropertyEvent {
    public String eventId;
    public String eventName;
    public EventDataImpl params;
    public long time;

    public PropertyEvent(String eventId, String eventName, EventDataImpl params, long time) {
      this.eventId = eventId;
      this.eventName = eventName;
      this.params = params;
      this.time = time;
    }
  }
}
