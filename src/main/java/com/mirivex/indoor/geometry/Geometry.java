/*
 * Converts shapes to and from their GeoJSON-like form for Jackson: the class annotations route
 * every Geometry through the nested Deserializer and Serializer. Reading goes through fromJson,
 * which picks the subclass from the type field and builds it from the positions. Writing puts the
 * type, lets the subclass write its coordinates and adds the radius for circles. JSON positions
 * are [longitude, latitude] while LatLng takes latitude first, so readPosition and writePosition
 * swap the order both ways.
 */
package com.mirivex.indoor.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Shape of a building, place or edge, as the webservice sends it in GeoJSON form:
 * <pre>
 * {"type": "Point",      "coordinates": [lng, lat]}
 * {"type": "Circle",     "coordinates": [lng, lat], "radius": meters}
 * {"type": "Box",        "coordinates": [[lng, lat] bottom left, [lng, lat] upper right]}
 * {"type": "Polygon",    "coordinates": [[[lng, lat], ...]]}
 * {"type": "LineString", "coordinates": [[lng, lat], ...]}
 * </pre>
 */
@JsonSerialize(using = Geometry.Serializer.class)
@JsonDeserialize(using = Geometry.Deserializer.class)
public abstract class Geometry {

    static final String KEY_TYPE = "type";
    static final String KEY_COORDINATES = "coordinates";
    static final String KEY_RADIUS = "radius";

    public static final String TYPE_POINT = "Point";
    public static final String TYPE_CIRCLE = "Circle";
    public static final String TYPE_BOX = "Box";
    public static final String TYPE_POLYGON = "Polygon";
    public static final String TYPE_POLYLINE = "LineString";

    /**
     * @return the GeoJSON type name of this geometry.
     */
    public abstract String getType();

    abstract void writeCoordinates(JsonGenerator gen) throws IOException;

    static LatLng readPosition(JsonNode position) {
        // Index 0 is longitude and index 1 latitude, e.g. [2.35, 48.85] becomes LatLng(48.85,
        // 2.35).
        return new LatLng(position.get(1).getDoubleValue(), position.get(0).getDoubleValue());
    }

    static List<LatLng> readPositions(JsonNode positions) {
        // Keeps the input order; an empty array gives an empty list.
        List<LatLng> list = new ArrayList<>(positions.size());
        for (int i = 0; i < positions.size(); i++) {
            list.add(readPosition(positions.get(i)));
        }
        return list;
    }

    static void writePosition(JsonGenerator gen, LatLng position) throws IOException {
        gen.writeStartArray();
        gen.writeNumber(position.longitude);
        gen.writeNumber(position.latitude);
        gen.writeEndArray();
    }

    static void writePositions(JsonGenerator gen, List<LatLng> positions) throws IOException {
        gen.writeStartArray();
        for (LatLng position : positions) {
            writePosition(gen, position);
        }
        gen.writeEndArray();
    }

    /**
     * Reads a geometry from its GeoJSON form.
     *
     * @throws IllegalArgumentException if the type is unknown.
     */
    public static Geometry fromJson(JsonNode node) {
        String type = node.get(KEY_TYPE).asText();
        JsonNode coordinates = node.get(KEY_COORDINATES);
        // Type names are compared ignoring case, so "polygon" and "Polygon" both give a Polygon.
        if (TYPE_POINT.equalsIgnoreCase(type)) {
            return new Point(readPosition(coordinates));
        } else if (TYPE_CIRCLE.equalsIgnoreCase(type)) {
            return new Circle(readPosition(coordinates), node.get(KEY_RADIUS).getDoubleValue());
        } else if (TYPE_BOX.equalsIgnoreCase(type)) {
            return new Box(readPosition(coordinates.get(0)), readPosition(coordinates.get(1)));
        } else if (TYPE_POLYGON.equalsIgnoreCase(type)) {
            // Only the first ring, the outer boundary, is read; any further rings are dropped.
            List<LatLng> ring = readPositions(coordinates.get(0));
            // GeoJSON closes the ring with its first position: keep each vertex once
            if (ring.size() > 1 && ring.get(0).equals(ring.get(ring.size() - 1))) {
                // e.g. [A, B, C, A] becomes [A, B, C], and Polygon.writeCoordinates appends A
                // again when writing. A one-position ring is kept as it is.
                ring.remove(ring.size() - 1);
            }
            return new Polygon(ring);
        } else if (TYPE_POLYLINE.equalsIgnoreCase(type) || "Polyline".equalsIgnoreCase(type)) {
            return new Polyline(readPositions(coordinates));
        }
        throw new IllegalArgumentException("Unsupported geometry type: " + type);
    }

    static class Deserializer extends JsonDeserializer<Geometry> {
        @Override
        public Geometry deserialize(JsonParser parser, DeserializationContext context)
                throws IOException, JsonProcessingException {
            // The whole object is read as a tree first, because the type field decides how the
            // coordinates are read and may come after them.
            JsonNode node = parser.getCodec().readTree(parser);
            try {
                return fromJson(node);
            } catch (RuntimeException e) {
                // Any RuntimeException from fromJson, including the one for an unsupported type,
                // becomes a Jackson mapping exception with the same message.
                throw context.mappingException(e.getMessage());
            }
        }
    }

    static class Serializer extends JsonSerializer<Geometry> {
        @Override
        public void serialize(Geometry geometry, JsonGenerator gen, SerializerProvider provider)
                throws IOException, JsonProcessingException {
            gen.writeStartObject();
            gen.writeStringField(KEY_TYPE, geometry.getType());
            gen.writeFieldName(KEY_COORDINATES);
            geometry.writeCoordinates(gen);
            // Circle writes only its centre, so the radius is written here as a sibling of
            // coordinates, where fromJson reads it.
            if (geometry instanceof Circle) {
                gen.writeNumberField(KEY_RADIUS, ((Circle) geometry).radius);
            }
            gen.writeEndObject();
        }
    }
}
