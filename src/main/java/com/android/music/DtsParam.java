/*
 * Maps a device model string to fixed tuning tables: an internal and an external 4x5 effect table,
 * a 2x2 boost-and-limit table, a four-entry preset array and two-entry Srs3D and focus arrays.
 * Each getter tests the name with String.contains in a fixed order and returns the first match.
 * When a name holds more than one key, that order decides which table wins. Returned arrays are
 * this instance's own fields, not copies, so a caller that writes into one changes what later
 * calls return. A null name makes every getter except getFocus throw NullPointerException.
 */
package com.android.music;

public class DtsParam {
	// 按机型提供 Dts 参数，音效参数和增益限幅在未匹配的机型上沿用 E3 的值
	public static int PRESET_NOCHANGE = -1;
	/**
	 * Each effect table has four rows of five values, and every model's internal and external
	 * table keeps that shape. In all of them the last value of the fourth row is 0.
	 */
	private double[][] E3_internal = {
			{ 0.28, 0.23, 0.28, 0.30, 0.0 },
			{ 0.35, 0.10, 0.05, 0.20, 0.0 },
			{ 0.45, 0.32, 0.30, 0.01, 0.90 },
			{ 0.25, 0.55, 0.20, 0.00, 0.0 } };

	private double[][] E3_external = {
			{ 0.35, 0.25, 0.15, 0.52, 0.5 },
			{ 0.375, 0.05, 0.22, 0.3, 0.45 },
			{ 0.35, 0.15, 0.05, 0, 0.95 },
			{ 0.375, 0.55, 0.22, 0, 0 } };

	private double[][] X817_internal = {
			{ 0.41, 0, 0.147, 0.415, 0.0 },
			{ 0.41, 0.05, 0.10, 0.20, 0.0 }, { 0.40, 0.05, 0.307, 0.10, 0.90 },
			{ 0.35, 0.40, 0.006, 0.057, 0.0 } };

	private double[][] X817_external = {
			{ 0.38, 0.005, 0.425, 0.309, 0.48 },
			{ 0.38, 0.005, 0.28, 0.2, 0.48 }, { 0.22, 0, 0.31, 0.12, 0.76 },
			{ 0.28, 0.55, 0.353, 0.12, 0 } };

	private double[][] X805_internal = {
			{ 0.42, 0, 0.309, 0.241, 0.0 },
			{ 0.48, 0, 0.180, 0.2, 0 }, { 0.48, 0, 0.466, 0.2, 0.96 },
			{ 0.32, 0.45, 0.354, 0.12, 0 } };

	private double[][] X805_external = {
			{ 0.5, 0, 0.36, 0.2, 0.5 },
			{ 0.50, 0.005, 0.245, 0.009, 0.1 }, { 0.4, 0, 0.24, 0.082, 0.62 },
			{ 0.35, 0.55, 0.36, 0.102, 0 } };
	private double[][] E6mini_internal = {
			{ 0.48, 0.05, 0.119, 0.32, 0.0 },
			{ 0.48, 0.02, 0.185, 0.26, 0.00 }, { 0.45, 0.1, 0.42, 0.12, 0.96 },
			{ 0.22, 0.45, 0.589, 0.12, 0 } };

	private double[][] E6mini_external = {
			{ 0.54, 0.22, 0.25, 0.54, 0.52 },
			{ 0.54, 0.18, 0.22, 0.5, 0.20 }, { 0.42, 0, 0.36, 0.18, 0.88 },
			{ 0.45, 0.52, 0.45, 0.12, 0 } };

	private double[][] E7_internal = {
			{ 0.52, 0.2, 0.343, 0.145, 0.0 },
			{ 0.60, 0.20, 0.166, 0.034, 0 },
			{ 0.50, 0.20, 0.294, 0.05, 0.96 },
			{ 0.10, 0.60, 0.406, 0.10, 0 }, };
	private double[][] E7_external = {
			{ 0.48, 0.1, 0.192, 0.15, 0.5 },
			{ 0.50, 0.02, 0.143, 0.107, 0.28 },
			{ 0.50, 0.10, 0.189, 0.057, 0.50 },
			{ 0.18, 0.50, 0.301, 0.10, 0.00 } };
	/**
	 * Holds the same numbers as E7_internal but is a separate array, so tuning one leaves the
	 * other unchanged. It is returned for names containing GN9002 that do not also contain a key
	 * tested earlier, such as E7.
	 */
	private double[][] E7T_internal = {
			{ 0.52, 0.2, 0.343, 0.145, 0.0 },
			{ 0.60, 0.20, 0.166, 0.034, 0 },
			{ 0.50, 0.20, 0.294, 0.05, 0.96 },
			{ 0.10, 0.60, 0.406, 0.10, 0 }, };
	private double[][] E7T_external = {
			{ 0.48, 0.1, 0.192, 0.15, 0.5 },
			{ 0.50, 0.02, 0.143, 0.107, 0.28 },
			{ 0.50, 0.10, 0.189, 0.057, 0.50 },
			{ 0.18, 0.50, 0.301, 0.10, 0.00 } };

	/**
	 * Reached only through the GN9001 key: a name like E7mini also contains E7, which is tested
	 * first, so it gets the E7 tables instead.
	 */
	private double[][] E7mini_internal = {
			{ 0.45, 0.10, 0.331, 0.36, 0.0 },
			{ 0.50, 0.10, 0.194, 0.223, 0 },
			{ 0.40, 0.15, 0.421, 0.15, 0.96 },
			{ 0.10, 0.30, 0.321, 0.20, 0 }, };

	private double[][] E7mini_external = {
			{ 0.55, 0.10, 0.149, 0.307, 0.1 },
			{ 0.55, 0.02, 0.122, 0.153, 0.1 },
			{ 0.54, 0.15, 0.142, 0.323, 0.8 },
			{ 0.28, 0.50, 0.422, 0.20, 0.00 } };

	private double[][] GN9000_internal = {
			{ 0.50, 0.10, 0.220, 0.25, 0.0 },
			{ 0.50, 0.02, 0.200, 0.234, 0 },
			{ 0.50, 0.05, 0.340, 0.20, 0.98 },
			{ 0.10, 0.12, 0.35, 0.23, 0 }, };

	private double[][] GN9000_external = {
			{ 0.45, 0.15, 0.200, 0.210, 0.1 },
			{ 0.48, 0.1, 0.200, 0.100, 0.1 },
			{ 0.45, 0.25, 0.200, 0.18, 0.53 },
			{ 0.20, 0.40, 0.380, 0.15, 0.00 } };
	private double[][] GN709L_internal = {
			{ 0.46, 0.15, 0.32, 0.35, 0.52 },
			{ 0.48, 0.10, 0.30, 0.30, 0.5 },
			{ 0.48, 0.20, 0.43, 0.100, 0.96 },
			{ 0.40, 0.20, 0.515, 0.20, 0.00 } };

	private double[][] GN709L_external = {
			{ 0.50, 0.10, 0.160, 0.712, 0.5 },
			{ 0.50, 0.10, 0.140, 0.400, 0.4 },
			{ 0.48, 0.22, 0.16, 0.46, 0.55 },
			{ 0.50, 0.40, 0.54, 0.16, 0.00 } };
	private double[][] GN706L_internal = {
			{ 0.48, 0.05, 0.30, 0.20, 0.5 },
			{ 0.48, 0.05, 0.23, 0.12, 0.5 },
			{ 0.48, 0.12, 0.36, 0.05, 0.96 },
			{ 0.48, 0.2, 0.46, 0.16, 0.00 } };

	private double[][] GN706L_external = {
			{ 0.50, 0.00, 0.40, 0.362, 0.5 },
			{ 0.50, 0.10, 0.30, 0.260, 0.4 },
			{ 0.50, 0.16, 0.32, 0.28, 0.62 },
			{ 0.50, 0.30, 0.42, 0.16, 0.00 } };
	/**
	 * The GN9003 tables serve names containing either GN9003 or GN9004 in getInternalPara,
	 * getExternalPara and getBoostAndLimit.
	 */
	private double[][] GN9003_internal = {
			{ 0.54, 0.25, 0.292, 0.08, 0.0 },
			{ 0.56, 0.10, 0.22, 0.05, 0 },
			{ 0.54, 0.20, 0.36, 0.05, 0.96 },
			{ 0.52, 0.35, 0.46, 0.07, 0 }, };

	private double[][] GN9003_external = {
			{ 0.50, 0.02, 0.469, 0.118, 0.5 },
			{ 0.50, 0.06, 0.422, 0.02, 0.4 },
			{ 0.46, 0.04, 0.442, 0.100, 0.52 },
			{ 0.20, 0.40, 0.562, 0.05, 0.00 } };
	private double[][] GN715_internal = {
			{ 0.42, 0.00, 0.351, 0.32, 0.5 },
			{ 0.42, 0.00, 0.32, 0.26, 0.4 },
			{ 0.30, 0.22, 0.38, 0.05, 0.96 },
			{ 0.42, 0.14, 0.380, 0.20, 0.00 }, };

	private double[][] GN715_external = {
			{ 0.50, 0.14, 0.160, 0.550, 0.5 },
			{ 0.50, 0.10, 0.140, 0.380, 0.45 },
			{ 0.50, 0.12, 0.25, 0.24, 0.72 },
			{ 0.50, 0.14, 0.24, 0.22, 0.00 } };
	private double[][] GN9005_internal = {
			{ 0.38, 0.00, 0.32, 0.30, 0.5 },
			{ 0.40, 0.00, 0.28, 0.24, 0.4 },
			{ 0.30, 0.10, 0.38, 0.10, 0.96 },
			{ 0.38, 0.1, 0.32, 0.26, 0.00 }, };

	private double[][] GN9005_external = {
			{ 0.50, 0.20, 0.400, 0.292, 0.5 },
			{ 0.50, 0.100, 0.290, 0.240, 0.45 },
			{ 0.50, 0.22, 0.32, 0.18, 0.70 },
			{ 0.50, 0.20, 0.32, 0.18, 0.00 } };

	/**
	 * Returned by getPreset for any name that does not contain E3, whether or not it matches
	 * another model key.
	 */
	private int[] default_preset = { 0, 0, 2, 0 };
	private int[] E3_preset = { PRESET_NOCHANGE, PRESET_NOCHANGE,
			PRESET_NOCHANGE, PRESET_NOCHANGE };

	/**
	 * Each boost-and-limit table has two rows of two values. The second value is 0.8 here and 1.0
	 * in every other model's table. In each table the first value of the first row (4.8 to 6.6) is
	 * larger than that of the second row (2.2 to 3.8).
	 */
	private double[][] E3_boost_limit = {
			{
			6.2,
					0.8,
			}, {
					2.2,
					0.8,
			}, };
	private double[][] X817_boost_limit = {
			{
				6.2,
					1.0,
			}, {
					2.8,
					1.0,
			}, };
	private double[][] X805_boost_limit = {
			{
				6.2,
					1.0,
			}, {
					2.6,

					1.0,
			}, };
	private double[][] E6mini_boost_limit = {
			{
					6.2,
					1.0 }, { 2.4, 1.0 } };
	private double[][] E7_boost_limit = {
			{
					6, 1.0 }, { 3, 1.0 } };
	private double[][] E7T_boost_limit = {
			{
					6, 1.0 }, { 3, 1.0 } };
	private double[][] E7mini_boost_limit = {
			{
					5.8, 1.0 }, { 3.2, 1.0 } };
	private double[][] GN9000_boost_limit = {
			{
					6.6,
					1.0 }, { 3.8, 1.0 }, };
	private double[][] GN709L_boost_limit = {
			{
					6.0,
					1.0 }, { 3.5, 1.0 } };
	private double[][] GN706L_boost_limit = {
			{
					6.0,
					1.0 }, { 3.6, 1.0 } };
	private double[][] GN9003_boost_limit = {
			{
					5.8,
					1.0 }, { 3.3, 1.0 }, };
	private double[][] GN715_boost_limit = {
			{
					5.5,
					1.0 }, { 3.8, 1.0 }, };
	private double[][] GN9005_boost_limit = {
			{
					4.8,
					1.0 }, { 3.8, 1.0 },

	};
	/**
	 * Srs3D pair for E7 and the GN keys listed in getSrs3D; it differs from Srs3D only in its
	 * second value.
	 */
	private int[] E7_Srs3D = { 1, 0 };
	private int[] E7_Focus = { 1, 0 };
	private int[] Srs3D = { 1, 1 };
	private int[] Focus = { 1, 1 };

	/**
	 * Tests X817, X805, E3, E6mini and E7, then the GN keys, and falls back to E3_external when
	 * none match. For example, "GN9004" fails every earlier test and returns GN9003_external.
	 */
	public double[][] getExternalPara(String model_name) {
		// X817 and X805 are tested before E3, so a name holding both an X key and E3 gets the X
		// table.
		if (model_name.contains("X817")) {
			return X817_external;
		} else if (model_name.contains("X805")) {
			return X805_external;
		} else if (model_name.contains("E3")) {
			return E3_external;
		} else if (model_name.contains("E6mini")) {
			return E6mini_external;
		} else if (model_name.contains("E7")) {
			return E7_external;
		} else if (model_name.contains("GN9002")) {
			return E7T_external;
		} else if (model_name.contains("GN9001")) {
			return E7mini_external;
		} else if (model_name.contains("GN9000")) {
			return GN9000_external;
		} else if (model_name.contains("GN709L")) {
			return GN709L_external;
		} else if (model_name.contains("GN706L")) {
			return GN706L_external;
		} else if (model_name.contains("GN9003")
				|| model_name.contains("GN9004")) {
			return GN9003_external;
		} else if (model_name.contains("GN715")) {
			return GN715_external;
		} else if (model_name.contains("GN9005")) {
			return GN9005_external;
		} else {
			return E3_external;
		}
	}

	/**
	 * Uses the same key order and fallback as getExternalPara. Keeping the three table getters'
	 * branches in step is what ties a model's internal, external and boost tables to the same
	 * device entry.
	 */
	public double[][] getInternalPara(String model_name) {
		if (model_name.contains("X817")) {
			return X817_internal;
		} else if (model_name.contains("X805")) {
			return X805_internal;
		} else if (model_name.contains("E3")) {
			return E3_internal;
		} else if (model_name.contains("E6mini")) {
			return E6mini_internal;
		} else if (model_name.contains("E7")) {
			return E7_internal;
		} else if (model_name.contains("GN9002")) {
			return E7T_internal;
		} else if (model_name.contains("GN9001")) {
			return E7mini_internal;
		} else if (model_name.contains("GN9000")) {
			return GN9000_internal;
		} else if (model_name.contains("GN709L")) {
			return GN709L_internal;
		} else if (model_name.contains("GN706L")) {
			return GN706L_internal;
		} else if (model_name.contains("GN9003")
				|| model_name.contains("GN9004")) {
			return GN9003_internal;
		} else if (model_name.contains("GN715")) {
			return GN715_internal;
		} else if (model_name.contains("GN9005")) {
			return GN9005_internal;
		} else {
			return E3_internal;
		}
	}
	
	/**
	 * Only the E3 key is checked here. A name such as "X817 E3" gets the X817 effect tables but
	 * the all -1 E3_preset, and every name without E3 gets default_preset {0, 0, 2, 0}.
	 */
	public int[] getPreset(String model_name) {
		if (model_name.contains("E3")) {
			return E3_preset;
		} else {
			return default_preset;
		}
	}

	/**
	 * Returns E7_Srs3D {1, 0} when the name contains E7 or any listed GN key, and Srs3D {1, 1} for
	 * every other name, including X817, X805, E3 and E6mini.
	 */
	public int[] getSrs3D(String model_name) {
		if (model_name.contains("E7") || model_name.contains("GN9001")
				|| model_name.contains("GN9002")
				|| model_name.contains("GN9000")
				|| model_name.contains("GN709L")
				|| model_name.contains("GN706L")
				|| model_name.contains("GN9003")
				|| model_name.contains("GN9004") || model_name.contains("GN715")
				|| model_name.contains("GN9005")) {
			return E7_Srs3D;
		} else {
			return Srs3D;
		}
	}

	/**
	 * Ignores the name and returns the same Focus array {1, 1} for every model, so this is the
	 * only getter that tolerates a null name.
	 */
	public int[] getFocus(String model_name) {

		return Focus;

	}

	/**
	 * Picks the 2x2 table with the same key order and E3 fallback as the effect getters; for
	 * example, "GN715" returns {{5.5, 1.0}, {3.8, 1.0}}.
	 */
	public double[][] getBoostAndLimit(String model_name) {
		if (model_name.contains("X817")) {
			return X817_boost_limit;
		} else if (model_name.contains("X805")) {
			return X805_boost_limit;
		} else if (model_name.contains("E3")) {
			return E3_boost_limit;
		} else if (model_name.contains("E6mini")) {
			return E6mini_boost_limit;
		} else if (model_name.contains("E7")) {
			return E7_boost_limit;
		} else if (model_name.contains("GN9002")) {
			return E7T_boost_limit;
		} else if (model_name.contains("GN9001")) {
			return E7mini_boost_limit;
		} else if (model_name.contains("GN9000")) {
			return GN9000_boost_limit;
		} else if (model_name.contains("GN709L")) {
			return GN709L_boost_limit;
		} else if (model_name.contains("GN706L")) {
			return GN706L_boost_limit;
		} else if (model_name.contains("GN9003")
				|| model_name.contains("GN9004")) {
			return GN9003_boost_limit;
		} else if (model_name.contains("GN715")) {
			return GN715_boost_limit;
		} else if (model_name.contains("GN9005")) {
			return GN9005_boost_limit;
		} else {
			return E3_boost_limit;
		}
	}

}
