/*
 * Holds one named set of DTS tuning values: a project name plus twelve doubles, filled by the
 * positional constructor and read through getters. Fields are package-private, so classes in this
 * package can read projectName, which has no getter, or set any value directly.
 */
package com.android.music.audioEffect;

public class DtsParameter {
	String projectName;//项目名称，如"F103S"
	double center;
	double focus;
	double definition;
	double truebass_slide;
	double truebass_slideA;
	double space;
	double boost;
	double limit;
	double boost_A;
	double limit_A;
	double trubass_compressor;
	double trubass_compressorA;
	/**
	 * Arguments follow the numbered comments, with the project name first; for example, the
	 * seventh argument becomes space and the eleventh limit_A.
	 */
	public DtsParameter(String projectname,double center,
			double focus,
			double definition,
			double truebass_slide,
			double truebass_slideA,
			double space,
			double boost,
			double limit,
			double boost_A,
			double limit_A,
			double trubass_compressor,
			double trubass_compressorA){
		this.projectName = projectname; //1
		this.center = center; //2
		this.focus = focus;  //3
		this.definition = definition; //4	
		this.truebass_slide = truebass_slide; //5
		this.truebass_slideA = truebass_slideA; //6
		this.space = space; //7
		this.boost = boost; //8
		this.limit = limit; //9
		this.boost_A = boost_A;  //10
		this.limit_A = limit_A;  //11
		this.trubass_compressor = trubass_compressor;  //12
		this.trubass_compressorA = trubass_compressorA;  //13
	}

	/**
	 * Leaves every double at 0.0 and projectName null.
	 */
	public DtsParameter(){}
	public double getCenter() {
		return center;
	}
	public double getFocus() {
		return focus;
	}
	public double getSpace() {
		return space;
	}
	public double getTruebass_slide() {
		return truebass_slide;
	}
	public double getTruebass_slideA() {
		return truebass_slideA;
	}
	public double getDefinition() {
		return definition;
	}
	public double getBoost() {
		return boost;
	}
	public double getLimit() {
		return limit;
	}
	public double getBoostA() {
		return boost_A;
	}
	public double getLimitA() {
		return limit_A;
	}
	public double getTrubass_compressor() {
		return trubass_compressor;
	}
	public double getTrubass_compressorA() {
		return trubass_compressorA;
	}
}
