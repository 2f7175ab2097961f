/*
 * Adds no code; behaves exactly like ProgramPlanSubActivity under its own class.
 */
package com.synelin.proximity.programs;

public class ProgramPlanSubActivityL extends ProgramPlanSubActivity {
}
