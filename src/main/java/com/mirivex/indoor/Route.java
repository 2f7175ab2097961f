/*
 * Immutable route result holding path points, instructions, distance, time and a flag,
 * serialisable through the shared Jackson mapper. It locates a LocationResult on the path through
 * RouteProjectedPoint.project and uses the projected distance from start to pick an instruction.
 */
package com.mirivex.indoor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.json.JSONArray;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Route implements Jsonify {
  public final ArrayList<RoutePoint> route;
  public final List<Instruction> instructions;
  public final double distance;
  public final int time;
  public final boolean arePropsFulfilled;

  public Route(ArrayList<RoutePoint> route,
               List<Instruction> instructions,
               double distance,
               int time,
               boolean arePropsFulfilled) {
    this.route = route;
    this.instructions = instructions;
    this.distance = distance;
    this.time = time;
    this.arePropsFulfilled = arePropsFulfilled;
  }

  /**
   * Returns null, after printing the stack trace, if serialisation fails.
   */
  public String toJson() {
    try {
      return JSON.mapper.writeValueAsString(this);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public String toString() {
    // A JSON array of the first point, the last point and the current UTC time; an empty route or
    // any other failure yields null.
    try {
      JSONArray overlay = new JSONArray();
      overlay.put(this.route.get(0).toJson());
      overlay.put(this.route.get(this.route.size() - 1).toJson());
      overlay.put(Utils.getIso8601UTCDateString(new Date()));

      return overlay.toString();
    } catch (Exception e) {
      return null;
    }
  }

  /* Returns closest next instruction */
  public Instruction getRouteInstruction(LocationResult location) {
      RouteProjectedPoint rpp = this.getProjectedPoint(location);
      if (rpp == null) {
          return null;
      }

      // Takes the first instruction, in list order, whose distance is at or beyond the projected
      // distance from start; null when project finds no segment on the location's floor or every
      // instruction lies behind.
      Instruction ret = null;
      Iterator<Instruction> instIt = this.instructions.iterator();
      while(instIt.hasNext() && ret == null) {
          Instruction temp = instIt.next();
          if(temp.distance >= rpp.distanceFromStart) {
              ret = temp;
          }
      }
      return ret;
  }

  public RouteProjectedPoint getProjectedPoint(LocationResult location) {
    return RouteProjectedPoint.project(location, this);
  }

  public RoutingResult getProjection(LocationResult location) {
      return new RoutingResult(this, location);
  }
}
