/*
 * Turns a route of edges into an ordered list of navigation steps, and renders each step as JSON
 * or as a short English sentence. generateRoadMap walks the edges in order and keeps a running
 * total of their real distances, so each step records the distance from the route start to the end
 * of the edge where it applies. Floor changes and turns put their detail into the string map
 * props, under the floor-number or angle key. getFloorNumber and getTurnAngle parse those strings
 * back, and fall back to 0 when the key is absent or not numeric.
 */
package com.mirivex.indoor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Instruction implements Jsonify {
    protected static final String KEY_FLOORNUMBER = "floorNumber";
    protected static final String KEY_TURN_ANGLE = "angle";
    public final double distance;
    public final InstructionType instruction;
    /**
     * String-encoded extras for the step; generateRoadMap always passes a non-null map, which is
     * empty for arrival.
     */
    public final HashMap<String, String> props;

    @JsonCreator
    public Instruction(@JsonProperty("distance") double distance, @JsonProperty("instruction") InstructionType instruction, @JsonProperty("props") HashMap<String, String> props) {
        this.distance = distance;
        this.instruction = instruction;
        this.props = props;
    }

    @Override
    public String toJson() {
        try {
            return JSON.mapper.writeValueAsString(this);
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty route gives an empty list; otherwise the last edge always yields exactly one
     * ARRIVAL step. An earlier edge yields at most one step, and none when it stays on one floor
     * with no turn.
     */
    static List<Instruction> generateRoadMap(EdgeRoute[] route) {
        List<Instruction> ret = new ArrayList<>();
        // Sum of the real distances of the edges before index i.
        double distance = 0;
        for (int i = 0; i < route.length; i++) {
            if (i == route.length - 1) {
                // Edges of 5, 7 and 3 m give ARRIVAL at 5 + 7 + 3 = 15 m.
                ret.add(new Instruction(distance+route[i].realDistance(), InstructionType.ARRIVAL, new HashMap<String, String>()));
            } else {
                if (route[i].changeFloor() != 0) {
                    HashMap<String, String> props = new HashMap<>();
                    // A positive change stores the edge's end floor, a negative one stores its
                    // start floor.
                    if (route[i].changeFloor() > 0) props.put(KEY_FLOORNUMBER, String.valueOf(route[i].endFloorNumber));else props.put(KEY_FLOORNUMBER, String.valueOf(route[i].startFloorNumber));

                    // A change of exactly one floor in either direction takes the up branch; any
                    // other non-zero change, such as 2 or -2, takes the down branch.
                    if (route[i].changeFloor() == 1 || route[i].changeFloor() == -1) {
                        // Any connection that is neither an escalator nor a lift is treated as stairs
                        switch (route[i].type) {
                            case "escalator-connecting":
                                ret.add(new Instruction(distance+route[i].realDistance(), InstructionType.UPESCALATOR, props));
                                break;
                            case "lift-connecting":
                                ret.add(new Instruction(distance+route[i].realDistance(), InstructionType.UPELEVATOR, props));
                                break;
                            case "stairs-connecting":
                            default:
                                ret.add(new Instruction(distance+route[i].realDistance(), InstructionType.UPSTAIRS, props));
                                break;
                        }
                    } else {
                        switch (route[i].type) {
                            case "escalator-connecting":
                                ret.add(new Instruction(distance+route[i].realDistance(), InstructionType.DOWNESCALATOR, props));
                                break;
                            case "lift-connecting":
                                ret.add(new Instruction(distance+route[i].realDistance(), InstructionType.DOWNELEVATOR, props));
                                break;
                            case "stairs-connecting":
                            default:
                                ret.add(new Instruction(distance+route[i].realDistance(), InstructionType.DOWNSTAIRS, props));
                                break;
                        }
                    }
                } else if (route[i].hasChoice(route[i+1])) {
                    double angle = route[i].getAngle(route[i+1]);
                    HashMap<String, String> props = new HashMap<>();
                    // Angles from -10 to 10 inclusive produce no step; 35.0 gives TURNLEFT with
                    // angle "35.0", and -40.0 gives TURNRIGHT.
                    if (Math.abs(angle) > 10){
                        props.put(KEY_TURN_ANGLE, String.valueOf(angle));
                        InstructionType instruction;
                        if (angle > 0) {
                            instruction = InstructionType.TURNLEFT;
                        }
                        else {
                            instruction = InstructionType.TURNRIGHT;
                        }
                        ret.add(new Instruction(distance+route[i].realDistance(), instruction, props));
                    }
                }
            }
            // Added after the step is built, so every step's distance already includes its own
            // edge.
            distance += route[i].realDistance();
        }
        return ret;
    }

    @Override
    public String toString() {
        // Types with no case below, such as the escalator ones, print only this distance prefix.
        String ret = "At " + distance + "m : ";
        switch (instruction) {
            case TURNLEFT:
                ret += "Turn left (" + props.get(KEY_TURN_ANGLE) + ")";
                break;
            case TURNRIGHT:
                ret += "Turn right (" + props.get(KEY_TURN_ANGLE) + ")";
                break;
            case STRAIGHT:
                ret += "Go straight ahead";
                break;
            case ARRIVAL:
                ret += "Arrival";
                break;
            case DOWNSTAIRS:
                ret += "Down the stairs";
                break;
            case UPSTAIRS:
                ret += "Up the stairs";
                break;
            case UPELEVATOR:
                ret += "Take the elevator up";
                break;
            case DOWNELEVATOR:
                ret += "Take the elevator down";
                break;
        }

        return ret;
    }

    @JsonIgnore
    public int getFloorNumber() {
        try {
            // A missing key passes null, which parseInt rejects, so the method returns 0.
            return Integer.parseInt(props.get(KEY_FLOORNUMBER));
        } catch (Exception e){
            return 0;
        }
    }

    @JsonIgnore
    public int getTurnAngle() {
        // The cast truncates toward zero, so "-35.7" gives -35; a missing or malformed value gives
        // 0.
        try {
            // The angle is stored as a decimal string
            return (int) Double.parseDouble(props.get(KEY_TURN_ANGLE));
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Each constant's string equals its name, and toString returns that string.
     */
    public enum InstructionType {
        TURNLEFT("TURNLEFT"),
        TURNRIGHT("TURNRIGHT"),
        DOWNSTAIRS("DOWNSTAIRS"),
        UPSTAIRS("UPSTAIRS"),
        DOWNELEVATOR("DOWNELEVATOR"),
        UPELEVATOR("UPELEVATOR"),
        DOWNESCALATOR("DOWNESCALATOR"),
        UPESCALATOR("UPESCALATOR"),
        ARRIVAL("ARRIVAL"),
        STRAIGHT("STRAIGHT");

        private final String value;

        InstructionType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
