/*
 * Holds a 4x4 float matrix in mData[row][column], with row-major setters and in-place
 * multiplication that return this for chaining.
 */
package com.sylerex.minibgl.util;

public class BGLMatrix {
	float[][] mData;

	public BGLMatrix() {
		mData = new float[4][4];
		identity();
	}

	/**
	 * Each vector fills one row with a fourth entry of 0; rows with no vector stay zero, and
	 * vectors past four are ignored.
	 */
	public BGLMatrix(final BGLFloatVector... vectors) {
		mData = new float[4][4];
		for (int i = 0; i < 4; i++) {
			if (i < vectors.length) {
				mData[i][0] = vectors[i].mX;
				mData[i][1] = vectors[i].mY;
				mData[i][2] = vectors[i].mZ;
				mData[i][3] = 0;
			}
		}
	}

	/**
	 * Loads identity.
	 */
	public void identity() {
		// Writes only the diagonal, so on a non-zero matrix the other entries keep their values.
		for (int i = 0; i < 4; i++) {
			mData[i][i] = 1;
		}
	}

	public BGLMatrix setColumn(final int col, final BGLFloatVector vector) {
		if (col < 4) {
			mData[0][col] = vector.mX;
			mData[1][col] = vector.mY;
			mData[2][col] = vector.mZ;
		}
		return this;
	}

	public BGLMatrix setRow(final int row, final BGLFloatVector vector) {
		if (row < 4) {
			mData[row][0] = vector.mX;
			mData[row][1] = vector.mY;
			mData[row][2] = vector.mZ;
		}
		return this;
	}

	public BGLMatrix setValue(final int index, final float value) {
		if (index < 16) {
			// Row-major: index 6 gives row 1, column 2.
			final int x = index / 4;
			final int y = index % 4;
			mData[x][y] = value;
		}
		return this;
	}

	public BGLMatrix multiply(final BGLMatrix right) {
		// The product goes into a fresh array, so right may be this itself; the result is this ×
		// right.
		final float[][] result = new float[4][4];

		for (int i = 0; i < 4; i++) {

			final float[] vi = mData[i];

			for (int j = 0; j < 4; j++) {
				float dot = 0;
				for (int k = 0; k < 4; k++) {
					dot += vi[k] * right.mData[k][j];
				}
				result[i][j] = dot;
			}
		}
		mData = result;
		return this;
	}
}
