/*
 * Adds no code; behaves exactly like ProgramPlanMainActivity under its own class.
 */
package com.synelin.proximity.programs;

public class ProgramPlanMainActivityL extends ProgramPlanMainActivity {
}
