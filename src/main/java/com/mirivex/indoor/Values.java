/*
 * Converts typed setting values and notification targets to and from JSON with Jackson 1, and
 * tests whether a setting value meets a target. A `UserValue` is a value with a `Format`. A
 * `Targets` adds an optional end bound, a mandatory flag and an `Operation`. Each has a custom
 * serializer and deserializer that share one shape: a `type` object holding `format` (and
 * `fixedValues` for fixed lists), then `value` and, for targets, `mandatory`, `operation`, `start`
 * and `end`. `checkValue` compares a deserialized target with a deserialized user value, so it
 * relies on the runtime types those deserializers produce.
 */
package com.mirivex.indoor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class Values {
    /**
     * These field names are written by both serializers and read back by both deserializers, so
     * renaming one changes the JSON format in both directions at once.
     */
    private static final String KEY_MANDATORY = "mandatory";
    private static final String KEY_TYPE = "type";
    private static final String KEY_FIXEDVALUES = "fixedValues";
    private static final String KEY_FORMAT = "format";
    private static final String KEY_VALUE = "value";
    private static final String KEY_START = "start";
    private static final String KEY_END = "end";
    private static final String KEY_OPERATION = "operation";

    /**
     * `Format.toString` writes these tokens, and the deserializers match them directly as switch
     * labels, so each token has to stay a compile-time constant.
     */
    private static final String FORMAT_BOOLEAN = "boolean";
    private static final String FORMAT_STRING = "string";
    private static final String FORMAT_FIXED = "fixed";
    private static final String FORMAT_NUMBER = "number";
    private static final String FORMAT_DATE = "date";

    /**
     * `Operation.toString` writes these tokens and `Operation.decode` reads them back; the `none`
     * token is never written, because a target with no operation gets no `operation` field.
     */
    private static final String OPERATION_NONE = "none";
    private static final String OPERATION_BETWEEN = "between";
    private static final String OPERATION_CONTAINS = "contains";
    private static final String OPERATION_EQUALS = "equals";
    private static final String OPERATION_GREATER = "greater_than";
    private static final String OPERATION_LESSER= "lesser_than";

    /**
     * `toString` gives the JSON token for each format; there is no decode method, because the
     * deserializers switch on the raw `format` string.
     */
    public enum Format {
        BOOLEAN(FORMAT_BOOLEAN),
        DATE(FORMAT_DATE),
        FIXED(FORMAT_FIXED),
        NUMBER(FORMAT_NUMBER),
        STRING(FORMAT_STRING);

        private final String value;

        Format(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum Operation{
        BETWEEN(OPERATION_BETWEEN),
        CONTAINS(OPERATION_CONTAINS),
        EQUALS(OPERATION_EQUALS),
        GREATER(OPERATION_GREATER),
        LESSER(OPERATION_LESSER),
        NONE(OPERATION_NONE);

        private final String value;

        Operation(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive, and any unknown text falls to `NONE`; for example
         * "between" gives `BETWEEN`, while "Between" or "" gives `NONE`.
         */
        static public Operation decode(String s){
            switch(s){
                case OPERATION_BETWEEN:
                    return Operation.BETWEEN;

                case OPERATION_CONTAINS:
                    return Operation.CONTAINS;

                case OPERATION_EQUALS:
                    return Operation.EQUALS;

                case OPERATION_GREATER:
                    return Operation.GREATER;

                case OPERATION_LESSER:
                    return Operation.LESSER;

                default:
                    return Operation.NONE;
            }
        }
    }

    /**
     * Groups a user's setting value type with the serializer and deserializer Jackson uses for it
     * through the annotations below.
     */
    public static class Settings{
            @JsonSerialize(using = UserValueSerializer.class)
            @JsonDeserialize(using = UserValueDeserializer.class)
            public static class UserValue<T> {
                public final T value;
                public final Format format;
                /**
                 * Set only for the fixed format; the two-argument constructor leaves it null.
                 */
                public final ArrayList<String> fixedValues;

                public UserValue(T value, Format format){
                    this(value, format, null);
                }

                public UserValue(T value, Format format, ArrayList<String> fixedValues){
                    this.value = value;
                    this.format = format;
                    this.fixedValues = fixedValues;
                }

                @Override
                public String toString(){
                    // The serializer writes `value` through this, so every format goes out as JSON
                    // text, and `checkValue` uses it for string matching.
                    return this.value.toString();
                }
            }

            static class UserValueDeserializer extends JsonDeserializer<UserValue> {
                @Override
                public UserValue deserialize(JsonParser jsonParser,
                                             DeserializationContext deserializationContext)
                        throws IOException, JsonProcessingException {

                    // The whole object is read into a tree first, so `type` and `value` can be
                    // looked up in any order.
                    ObjectCodec codec = jsonParser.getCodec();
                    JsonNode root = codec.readTree(jsonParser);

                    JsonNode valueType = root.get(KEY_TYPE);
                    // A `type` that is not an object, or a format token not listed below, yields
                    // null instead of a `UserValue`.
                    if(valueType.isObject()){
                        String format = valueType.get(KEY_FORMAT).asText();

                        switch (format) {
                            case FORMAT_BOOLEAN:
                                // The serializer wrote this value as a string, so reading it back
                                // relies on `asBoolean` accepting the text "true".
                                boolean boolResult = root.get(KEY_VALUE).asBoolean();
                                return new UserValue<>(boolResult, Format.BOOLEAN);

                            case FORMAT_DATE:
                                String stringDateResult = root.get(KEY_VALUE).asText();
                                return new UserValue<>(stringDateResult, Format.DATE);

                            case FORMAT_FIXED:
                                ArrayList<String> fixedValues = new ArrayList<>();
                                JsonNode fixedValuesNode = valueType.get(KEY_FIXEDVALUES);
                                // If `fixedValues` is not an array, the whole value deserializes
                                // to null.
                                if(fixedValuesNode.isArray()) {
                                    Iterator<JsonNode> nodeIter = fixedValuesNode.getElements();
                                    while (nodeIter.hasNext()) {
                                        JsonNode currentValue = nodeIter.next();
                                        fixedValues.add(currentValue.asText());
                                    }

                                    // The selection is an integer; for example a stored text "2"
                                    // reads back as 2, which `checkValue` then looks for in a
                                    // target's selected list.
                                    int intFixed = root.get(KEY_VALUE).asInt();
                                    return new UserValue<>(intFixed, Format.FIXED, fixedValues);
                                }
                                return null;

                            case FORMAT_NUMBER:
                                double numberValue = root.get(KEY_VALUE).asDouble();
                                return new UserValue<>(numberValue, Format.NUMBER);

                            case FORMAT_STRING:
                                String stringResult = root.get(KEY_VALUE).asText();
                                return new UserValue<>(stringResult, Format.STRING);

                            default:
                                return null;
                        }
                    }

                    return null;
                }
            }

            static class UserValueSerializer extends JsonSerializer<UserValue> {
                @Override
                public void serialize(UserValue userValue, JsonGenerator jsonGenerator,
                                      SerializerProvider serializerProvider)
                        throws IOException, JsonProcessingException {

                    // Output for a fixed value looks like
                    // {"type":{"format":"fixed","fixedValues":["a","b"]},"value":"1"}, which is
                    // the shape the deserializer above expects.
                    jsonGenerator.writeStartObject();
                    jsonGenerator.writeObjectFieldStart(KEY_TYPE);

                    jsonGenerator.writeStringField(KEY_FORMAT, userValue.format.toString());
                    if (userValue.format == Format.FIXED){
                        jsonGenerator.writeFieldName(KEY_FIXEDVALUES);
                        jsonGenerator.writeObject(userValue.fixedValues);
                    }

                    jsonGenerator.writeEndObject();
                    // The value always goes out as text, whatever its Java type; the deserializer
                    // restores the type from `format`.
                    jsonGenerator.writeStringField(KEY_VALUE, userValue.toString());
                    jsonGenerator.writeEndObject();
                }
            }
        }

    /**
     * Holds notification targets: the conditions a `UserValue` has to meet, plus their JSON
     * mapping.
     */
    public static class Notification{
        @JsonSerialize(using = TargetsSerializer.class)
        @JsonDeserialize(using = TargetsDeserializer.class)
        public static class Targets<T> {
            public final T value;
            public final T endValue;
            public final Format format;
            public final ArrayList<String> fixedValues;
            public final boolean mandatory;
            public final Operation operation;

            /**
             * Each single-value constructor copies `value` into `endValue`, so `endValue` is only
             * null when it is passed as null.
             */
            public Targets(T value, Format format, boolean mandatory){
                this(value, value, format, mandatory, Operation.NONE,null);
            }

            public Targets(T value, Format format, boolean mandatory, Operation operation){
                this(value, value, format, mandatory, operation,null);
            }

            public Targets(T value, T endValue, Format format, boolean mandatory){
                this(value, endValue, format, mandatory, Operation.NONE,null);
            }

            public Targets(T value, T endValue, Format format, boolean mandatory, Operation operation){
                this(value, endValue, format, mandatory,operation, null);
            }

            public Targets(T value, T endValue, Format format, boolean mandatory,
                           Operation operation, ArrayList<String> fixedValues){
                this.value = value;
                this.format = format;
                this.mandatory = mandatory;
                this.fixedValues = fixedValues;
                this.operation = operation;
                this.endValue = endValue;
            }

            @Override
            public String toString(){
                return this.value.toString();
            }

            /**
             * Tests the user's value against this target. The test depends on the target's format
             * and, for number and string, on its operation. A format mismatch fails before any
             * cast is tried.
             */
            public boolean checkValue(Settings.UserValue userValue){
                if(this.format != userValue.format)
                    return false;

                switch(this.format) {
                    case BOOLEAN:
                        return this.value == userValue.value;
                    case DATE:
                        try {
                            // Dates are parsed from ISO 8601 UTC strings; any exception, such as a
                            // parse failure or a null bound, is caught and counts as no match.
                            Date startDate = Utils.getDateFromIso8601UTCString(this.value.toString());
                            Date endDate = Utils.getDateFromIso8601UTCString(this.endValue.toString());
                            Date valueDate = Utils.getDateFromIso8601UTCString(userValue.value.toString());

                            // Both bounds are exclusive; for example, with start and end at 10:00
                            // and 12:00, a value of exactly 10:00 fails and 10:01 passes.
                            if (valueDate.after(startDate) && valueDate.before(endDate)) {
                                return true;
                            }
                        }
                        catch(Exception e){
                            return false;
                        }
                        return false;
                    case FIXED:
                        // Succeeds when the user's `Integer` selection is one of the target's
                        // selected integers; for example, selection 2 against [0,2] matches.
                        return ((ArrayList<String>)this.value).contains(userValue.value);

                    case NUMBER:
                        // The user's number must be a `Double`, as the `UserValue` deserializer
                        // builds it, while the target bounds are strings parsed here at each call.
                        double userNumber = (double)userValue.value;
                        double targetNumber = Double.parseDouble((String)this.value);
                        switch(this.operation){
                            case EQUALS:
                                return userNumber == targetNumber;
                            case GREATER:
                                return userNumber > targetNumber;
                            case LESSER:
                                return userNumber < targetNumber;
                            case BETWEEN:
                                double targetEndNumber = Double.parseDouble((String)this.endValue);
                                // Unlike dates, both ends are inclusive; with start "10" and end
                                // "20", the user values 10.0 and 20.0 both match, while 20.5 does
                                // not.
                                return userNumber >= targetNumber
                                        && userNumber <= targetEndNumber;
                            default:
                                return false;
                        }
                    case STRING:
                        // An empty user string fails a mandatory target. For an optional target it
                        // goes on to the operation check, where `CONTAINS` matches any target text
                        // that is itself empty.
                        if(userValue.toString().isEmpty() && this.mandatory){
                            return !this.mandatory;
                        }

                        switch(this.operation){
                            case EQUALS:
                                // Matching ignores case through `toLowerCase`; for example
                                // "Kitchen" `EQUALS` "kitchen" is true, and "Kitchen" `CONTAINS`
                                // "kit" is true.
                                return userValue.toString().toLowerCase().equals(this.value
                                        .toString().toLowerCase());
                            case CONTAINS:
                                return userValue.toString().toLowerCase().contains(this.value
                                        .toString().toLowerCase());
                            default:
                                return false;
                        }
                }
                
                // Every one of the five formats returns inside the switch, so this return is here
                // only to satisfy the compiler.
                return false;
            }
        }

        static class TargetsSerializer extends JsonSerializer<Targets> {
            @Override
            public void serialize(Targets targets, JsonGenerator jsonGenerator,
                                  SerializerProvider serializerProvider)
                    throws IOException, JsonProcessingException {

                // Writes the same `type` object as `UserValueSerializer`, then `value`,
                // `mandatory` and the operation fields that the deserializer below reads.
                jsonGenerator.writeStartObject();
                jsonGenerator.writeObjectFieldStart(KEY_TYPE);

                jsonGenerator.writeStringField(KEY_FORMAT, targets.format.toString());
                if(targets.format == Format.FIXED){
                    jsonGenerator.writeFieldName(KEY_FIXEDVALUES);
                    jsonGenerator.writeObject(targets.fixedValues);
                }

                jsonGenerator.writeEndObject();

                // Fixed targets write their selected integers as a real JSON array. The
                // deserializer also accepts that array when it arrives wrapped in a string.
                if(targets.format == Format.FIXED){
                    jsonGenerator.writeFieldName(KEY_VALUE);
                    jsonGenerator.writeObject(targets.value);
                }
                else {
                    jsonGenerator.writeStringField(KEY_VALUE, targets.toString());
                }

                jsonGenerator.writeBooleanField(KEY_MANDATORY, targets.mandatory);

                switch(targets.operation){
                    case EQUALS:
                    case CONTAINS:
                    case GREATER:
                    case LESSER:
                        jsonGenerator.writeStringField(KEY_OPERATION, targets.operation.toString());
                    default:
                        jsonGenerator.writeStringField(KEY_VALUE, targets.toString());
                        break;

                    // Range bounds go to `start` and `end`, the fields the deserializer reads for
                    // between numbers and for dates. A `NONE` operation takes the default branch
                    // and writes no `operation` field, which decodes back to `NONE`.
                    case BETWEEN:
                        jsonGenerator.writeStringField(KEY_OPERATION, targets.operation.toString());
                        jsonGenerator.writeStringField(KEY_START, targets.value.toString());
                        jsonGenerator.writeStringField(KEY_END, targets.endValue.toString());
                        break;
                }

                jsonGenerator.writeEndObject();
            }
        }

        static class TargetsDeserializer extends JsonDeserializer<Targets> {
            @Override
            public Targets deserialize(JsonParser jsonParser,
                                       DeserializationContext deserializationContext)
                    throws IOException, JsonProcessingException {

                // Reads the whole object as a tree, so the fields can appear in any order.
                ObjectCodec codec = jsonParser.getCodec();
                JsonNode root = codec.readTree(jsonParser);

                JsonNode valueType = root.get(KEY_TYPE);
                JsonNode mandatoryNode = root.get(KEY_MANDATORY);

                // Both a `type` object and a boolean `mandatory` are required; otherwise the
                // target deserializes to null.
                if(valueType.isObject() && mandatoryNode.isBoolean()) {
                    String format = valueType.get(KEY_FORMAT).asText();
                    boolean mandatory = mandatoryNode.getBooleanValue();

                    Operation op = Operation.NONE;
                    String startValue = null;
                    String endValue = null;

                    switch (format) {
                        case FORMAT_BOOLEAN:
                            // A boolean target always uses `EQUALS`, whatever the JSON says about
                            // the operation.
                            boolean boolResult = Boolean.parseBoolean(root
                                    .get(KEY_VALUE).asText());
                            return new Targets<>(boolResult, Format.BOOLEAN,  mandatory,
                                    Operation.EQUALS);

                        case FORMAT_DATE:
                            // A date target always becomes a between range from `start` and `end`;
                            // any `value` field is ignored.
                            startValue = root.get(KEY_START).asText();
                            endValue = root.get(KEY_END).asText();
                            return new Targets<>(startValue, endValue, Format.DATE, mandatory,
                                    Operation.BETWEEN);

                        case FORMAT_FIXED:
                            ArrayList<String> fixedValues = new ArrayList<>();
                            JsonNode fixedValuesNode = valueType.get(KEY_FIXEDVALUES);
                            if (fixedValuesNode.isArray()) {
                                Iterator<JsonNode> nodeIter = fixedValuesNode.getElements();
                                while (nodeIter.hasNext()) {
                                    JsonNode currentValue = nodeIter.next();
                                    fixedValues.add(currentValue.asText());
                                }

                                JsonNode valueNode = root.get(KEY_VALUE);
                                // For example, a text value "[0,2]", possibly carrying embedded
                                // quote characters, has those quotes stripped and is parsed with
                                // `JSON.mapper.readTree` into the array [0,2].
                                if (!valueNode.isArray()) {
                                    // the selection may arrive as an array encoded inside a string
                                    String stringValue = root.get(KEY_VALUE)
                                            .asText().replace("\"", "");
                                    valueNode = JSON.mapper.readTree(stringValue);
                                }

                                if (valueNode.isArray()) {
                                    ArrayList<Integer> selectedValues = new ArrayList<>();
                                    Iterator<JsonNode> selectedValuesIter = valueNode.getElements();
                                    while (selectedValuesIter.hasNext()) {
                                        int currentValue = selectedValuesIter.next().asInt();
                                        selectedValues.add(currentValue);
                                    }

                                    // The selected integers become `value`, and the option labels
                                    // go to `fixedValues`. `endValue` stays null and the operation
                                    // is `NONE`.
                                    return new Targets<>(selectedValues, null, Format.FIXED,
                                            mandatory, Operation.NONE, fixedValues);
                                }
                            }
                            // Reached when `fixedValues` or the parsed selection is not an array.
                            return null;

                        case FORMAT_NUMBER:
                            // `path` returns a missing node instead of null, so an absent
                            // `operation` decodes through the empty string to `NONE` without
                            // throwing.
                            op = Operation.decode(root.path(KEY_OPERATION).asText());
                            // `NONE` and `CONTAINS` read no bound here, so both bounds stay null
                            // in the target built below.
                            switch(op){
                                case BETWEEN:
                                    startValue = root.get(KEY_START).asText();
                                    endValue = root.get(KEY_END).asText();
                                    break;
                                case EQUALS:
                                case GREATER:
                                case LESSER:
                                    startValue = root.get(KEY_VALUE).asText();
                                    break;
                            }

                            return new Targets<>(startValue, endValue, Format.NUMBER,
                                    mandatory, op);

                        case FORMAT_STRING:
                            // A string target always reads `value`, and its operation decodes the
                            // same way as for numbers, so a missing operation gives `NONE`, which
                            // `checkValue` treats as no match.
                            startValue = root.get(KEY_VALUE).asText();
                            op = Operation.decode(root.path(KEY_OPERATION).asText());
                            return new Targets<>(startValue, Format.STRING, mandatory, op);

                        default:
                            return null;
                    }
                }

                return null;
            }
        }

    }

}
