/*
 * Holds the single Jackson ObjectMapper that every toJson and fromIntent in the package uses. Its
 * static initializer registers custom serializers and deserializers for two value types before
 * first use, so both directions share one format.
 */
package com.mirivex.indoor;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;

class JSON {
    public final static ObjectMapper mapper = new ObjectMapper();

    static {
        // Each module pairs a serializer with its deserializer, so values written by this mapper
        // read back the same way.
        SimpleModule userValueModule = new SimpleModule("Values.Settings.UserValue", new Version(1, 6, 0, null));
        userValueModule.addSerializer(Values.Settings.UserValue.class, new Values.Settings.UserValueSerializer());
        userValueModule.addDeserializer(Values.Settings.UserValue.class, new Values.Settings.UserValueDeserializer());
        mapper.registerModule(userValueModule);

        SimpleModule targetsModule = new SimpleModule("Values.Notification.Targets", new Version(1, 6, 0, null));
        targetsModule.addSerializer(Values.Notification.Targets.class, new Values.Notification.TargetsSerializer());
        targetsModule.addDeserializer(Values.Notification.Targets.class, new Values.Notification.TargetsDeserializer());
        mapper.registerModule(targetsModule);
    }
}
