/*
 * Maps an Instruction to Android resources: a localized sentence, a drawable id, and a phrase for
 * the remaining distance. The sentence is formatted with the turn angle or the floor number that
 * the Instruction parses from its props. STRAIGHT and ARRIVAL take no argument.
 */
package com.mirivex.indoor;

import android.content.Context;

public class InstructionAdapter {
    public static String getString(Context context, Instruction instruction) {
        switch (instruction.instruction) {
            case TURNLEFT:
                // Right turns carry negative angles, and the value is passed on unchanged.
                return context.getString(R.string.routing_turnleft, instruction.getTurnAngle());
            case TURNRIGHT:
                return context.getString(R.string.routing_turnright, instruction.getTurnAngle());
            case DOWNSTAIRS:
                return context.getString(R.string.routing_downstairs, instruction.getFloorNumber());
            case UPSTAIRS:
                return context.getString(R.string.routing_upstairs, instruction.getFloorNumber());
            case DOWNELEVATOR:
                return context.getString(R.string.routing_downelevator, instruction.getFloorNumber());
            case UPELEVATOR:
                return context.getString(R.string.routing_upelevator, instruction.getFloorNumber());
            case DOWNESCALATOR:
                return context.getString(R.string.routing_downescalator, instruction.getFloorNumber());
            case UPESCALATOR:
                return context.getString(R.string.routing_upescalator, instruction.getFloorNumber());
            case STRAIGHT:
                return context.getString(R.string.routing_straight);
            case ARRIVAL:
                return context.getString(R.string.routing_arrival);
        }
        // Fallback for any type not listed; every current InstructionType returns above.
        return "";
    }

    public static String getDistanceString(Context context, int distance) {
        // 0–4 m (and negative values) give the "now" text, and 5–9 m give "soon". From 10 m up the
        // plural resource picks its form by quantity; for example, 12 selects the form for 12 and
        // formats 12 into it.
        if (distance <5) return context.getString(R.string.routing_now);
        if (distance <10) return context.getString(R.string.routing_soon);
        return context.getResources().getQuantityString(R.plurals.routing_in_meters, distance, distance);
    }

    public static int getImageResource(Instruction instruction) {
        switch (instruction.instruction) {
            case TURNLEFT:
                return R.drawable.ic_routing_turnleft;
            case TURNRIGHT:
                return R.drawable.ic_routing_turnright;
            case DOWNSTAIRS:
                return R.drawable.ic_routing_downstairs;
            case UPSTAIRS:
                return R.drawable.ic_routing_upstairs;
            case DOWNELEVATOR:
                return R.drawable.ic_routing_downelevator;
            case UPELEVATOR:
                return R.drawable.ic_routing_upelevator;
            case DOWNESCALATOR:
                // Escalators reuse the stair icons.
                return R.drawable.ic_routing_downstairs;
            case UPESCALATOR:
                return R.drawable.ic_routing_upstairs;
            case ARRIVAL:
                return R.drawable.ic_routing_arrival;
            case STRAIGHT:
                return R.drawable.ic_routing_straight;
        }
        // 0 is not a valid resource id, so callers get it only for an unlisted type.
        return 0;
    }
}
