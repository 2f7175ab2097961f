/*
 * Estimates a point from known positions and measured distances by subtracting the first
 * position's sphere equation from each of the others. Each later position i adds a row p_i minus
 * p_0 to A and an entry to b, so that A x = b for x, the offset from p_0. A QR solve gives x in
 * the least squares sense, and adding p_0 turns it into the result.
 */
package com.torroro.framework.trilateration;

import java.lang.reflect.Array;

import com.lemmingapex.trilateration.TrilaterationFunction;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealVector;

public class LinearLeastSquaresSolver {
	protected final TrilaterationFunction function;

	public LinearLeastSquaresSolver(final TrilaterationFunction function) {
		this.function = function;
	}

	/**
	 * Needs at least two positions, all of one dimension, and one distance per position. In one
	 * dimension with p0 = 0, p1 = 2 and both distances 1, A is [2] and b is 0.5 * (1 - 1 + 4) = 2,
	 * so x = 1 and the result is 1.
	 */
	public RealVector solve(final boolean debug) {

		final int positionCount = function.getPositions().length;
		final int dimensionCount = function.getPositions()[0].length;

		final double[][] a = (double[][]) Array.newInstance(double.class, positionCount - 1, dimensionCount);
		for (int i = 1; i < positionCount; i++) {
			final double[] line = new double[dimensionCount];
			for (int j = 0; j < dimensionCount; j++)
				line[j] = function.getPositions()[i][j]
						- function.getPositions()[0][j];
			a[i - 1] = line;

		}

		if (debug)
			System.out.println(new Array2DRowRealMatrix(a));

		final double firstDistanceSquared = function.getDistances()[0]
				* function.getDistances()[0];
		final double[] b = new double[positionCount - 1];
		for (int i = 1; i < positionCount; i++) {
			final double distanceSquared = function.getDistances()[i]
					* function.getDistances()[i];

			double agg = 0.0;
			for (int k = 0; k < dimensionCount; k++) {
				final double ci = function.getPositions()[i][k]
						- function.getPositions()[0][k];
				agg += ci * ci;
			}

			b[i - 1] = 0.5 * (firstDistanceSquared - distanceSquared + agg);
		}

		if (debug)
			System.out.println(new ArrayRealVector(b));

		final Array2DRowRealMatrix A = new Array2DRowRealMatrix(a, false);
		final ArrayRealVector B = new ArrayRealVector(b, false);
		final DecompositionSolver solver = (new QRDecomposition(A)).getSolver();

		// When A is singular the offset is zero, so the first position itself is returned.
		RealVector pos = solver.isNonSingular() ? solver.solve(B)
				: new ArrayRealVector(new double[dimensionCount]);

		pos = pos.add(new ArrayRealVector(function.getPositions()[0]));
		return pos;

	}

	public RealVector solve() {

		return this.solve(false);
	}

}
